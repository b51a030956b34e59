package com.jaldezo.ltpushtwo.net;

import java.io.IOException;

//Result of NetworkRequest.post: onSucceed(1, decoded body) or onSucceed(2, "data is null"); onFailure(-1, e) when no answer came, onFailure(HTTP status, e) on an error status
public interface INetworkResponse {
    void onFailure(int code, IOException e);

    void onSucceed(int code, String body);
}
