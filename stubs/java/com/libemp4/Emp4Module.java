/*
 * Stand-in for the vendor's libemp4 module set-up (native MP4 muxer library), which no registry
 * serves. The stand-in muxer (Emp4Muxer) needs no set-up.
 */
package com.libemp4;

public class Emp4Module {
	/** Returns 0: nothing to load or register. */
	public static int init() {
		return 0;
	}
}
