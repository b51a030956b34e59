// Stand-in for the Ali push SDK's CommonCallback (com.alibaba.sdk.android.push, served by no registry).
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
