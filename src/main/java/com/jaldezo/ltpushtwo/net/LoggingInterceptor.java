/*
 * OkHttp interceptor that times each call across the rest of the chain and logs the method, URL,
 * status and elapsed milliseconds while LTAliPushConfigure.DEBUG_MODE is on.
 */
package com.jaldezo.ltpushtwo.net;

import android.util.Log;

import com.jaldezo.ltpushtwo.configure.LTAliPushConfigure;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

//Logs each request and its answer in debug mode
public class LoggingInterceptor implements Interceptor {
    private static final String TAG = "LTAliPushServices";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        // The timing covers every interceptor after this one plus the network. The response is
        // returned untouched and its body is not read, so the caller can still consume it.
        // Nanoseconds divided by 1000000 give whole milliseconds: 2500000 ns logs as 2ms.
        Response response = chain.proceed(request);
        if (LTAliPushConfigure.DEBUG_MODE)
            Log.d(TAG, request.method() + " " + request.url() + " -> " + response.code()
                    + " in " + (System.nanoTime() - start) / 1000000 + "ms");
        return response;
    }
}
