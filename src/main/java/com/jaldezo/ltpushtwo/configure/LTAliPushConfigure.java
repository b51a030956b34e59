package com.jaldezo.ltpushtwo.configure;

//Push library settings
public class LTAliPushConfigure {
    //Set once initLTPush has succeeded
    public static boolean IS_INIT_SUCCESS = false;
    //Logs the push library's requests and callbacks
    public static boolean DEBUG_MODE = false;
    //Push server that keeps the devices' alarm registrations (system property "ltpush.server.url")
    public static String PUSH_SERVER_URL = System.getProperty("ltpush.server.url", "http://127.0.0.1:18620/ltpush");
}
