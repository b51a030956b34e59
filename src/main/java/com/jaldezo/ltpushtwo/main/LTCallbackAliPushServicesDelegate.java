package com.jaldezo.ltpushtwo.main;

//Result of a push service call; code "-100" means the push service or its server is not reachable yet
public interface LTCallbackAliPushServicesDelegate {
    void callbackExcute_succeed(String code, String result);

    void callbackExcute_failed(String code, String msg);
}
