/*
 * Stand-in for the vendor's libvoiceRecog (sound-wave Wi-Fi set-up), which no registry serves.
 * VoiceCfgActivity and WifiCfgFinalActivity load it in a static block and call none of its
 * functions, so it is a plain library with nothing in it. The build compiles it with the
 * machine's gcc into target/native/libvoiceRecog.so, on the test JVM's java.library.path.
 */
