/*
 * post turns any object into Gson JSON, encodes it with RC4_Base64_encode_decode.encoderJson and
 * sends it asynchronously through one shared OkHttpClient. That client has a logging interceptor
 * and 30-second connect, write and read timeouts. Results reach the INetworkResponse callback on
 * OkHttp's background threads, with the reply body decoded by decoderJson. A tag given to post
 * lets cancel stop the matching queued and running calls.
 */
package com.jaldezo.ltpushtwo.net;

import com.google.gson.GsonBuilder;
import com.jaldezo.ltpushtwo.utils.RC4_Base64_encode_decode;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

//Singleton okhttp client for encrypted JSON posts, with cancelling by tag
public class NetworkRequest {

    private static final int DEFAULT_TIMEOUT = 30;
    private static final String TAG = "LTAliPushServices";
    /**
     * The body is sent under this JSON type although its content is the encoded string rather than
     * plain JSON.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static NetworkRequest mNetworkRequest;
    /**
     * Assigned once, in the private constructor, and used by every post and cancel.
     */
    private volatile OkHttpClient mOkHttpClient;

    private OkHttpClient getOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        //Interceptor log
        builder.addInterceptor(new LoggingInterceptor())
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);

        return builder.build();
    }

    //Double-checked creation of the client
    private NetworkRequest() {
        if (mOkHttpClient == null) {
            // Locks on OkHttpClient.class while creating the client, so the second null check and
            // the build happen under one lock.
            synchronized (OkHttpClient.class) {
                if (mOkHttpClient == null) mOkHttpClient = getOkHttpClient();
            }
        }
    }

    //Lazily created singleton
    public static NetworkRequest getInstance() {
        // Created on the first call; each later call returns that same instance and so the same
        // client.
        if (mNetworkRequest == null) mNetworkRequest = new NetworkRequest();
        return mNetworkRequest;
    }

    /**
     * tag must be non-null, since equals is called on it; every call whose request tag equals it
     * is cancelled, whether still queued or already running.
     */
    public void cancel(Object tag) {
        Dispatcher dispatcher = mOkHttpClient.dispatcher();
        for (Call call : dispatcher.queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : dispatcher.runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }

    public void post(String url, Object data, final Object tag, final INetworkResponse callback) {
        String RC4_json = RC4_Base64_encode_decode.encoderJson(new GsonBuilder().create().toJson(data));
        RequestBody body = RequestBody.create(JSON, RC4_json);
        Request.Builder requestBuilder = new Request.Builder().url(url).post(body);
        if (tag != null) requestBuilder.tag(tag);
        mOkHttpClient.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // -1 marks a transport failure, as opposed to an HTTP status code.
                callback.onFailure(-1, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any non-2xx status closes the response and reports its code with a new
                // IOException; for example, a 500 gives onFailure(500, "HTTP 500").
                if (!response.isSuccessful()) {
                    response.close();
                    callback.onFailure(response.code(), new IOException("HTTP " + response.code()));
                    return;
                }
                if (response.body() != null) {
                    String RC4_jstring = response.body().string();
                    try {
                        // If decoding throws, the raw body text is kept; the finally block then
                        // reports it through onSucceed with code 1 in both cases.
                        RC4_jstring = RC4_Base64_encode_decode.decoderJson(RC4_jstring);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        callback.onSucceed(1, RC4_jstring);
                    }
                } else callback.onSucceed(2, "data is null");
            }
        });
    }
}
