package com.quarotec.androidp2pclientwithlt.deviceSettings;

/**
 * Image mirroring: 1 flipped, 0 not.
 */
public class VideoFlip {
    public int hflip = 0;
    public int vflip = 0;
}
