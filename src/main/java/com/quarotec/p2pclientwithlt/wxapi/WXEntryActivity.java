/*
 * Receives WeChat SDK callbacks through the shared P2PApplication.mWxApi. A successful login
 * response becomes an EventBus event carrying the authorization code, and the activity finishes
 * right after every response.
 */
package com.quarotec.p2pclientwithlt.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.P2PApplication;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity";

    private Context mContext;
    private final static int RETURN_MSG_TYPE_LOGIN = 1;
    private final static int RETURN_MSG_TYPE_SHARE = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        mContext = this;
        // Dispatches this intent to onReq or onResp, so P2PApplication.mWxApi must already be set
        // up when this activity is created.
        P2PApplication.mWxApi.handleIntent(this.getIntent(), this);
    }


    @Override
    public void onReq(BaseReq baseReq) {
        Log.i(TAG, "onReq:------>");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.i(TAG, "onResp:------>");
        Log.i(TAG, "error_code:---->" + baseResp.errCode);
        int type = baseResp.getType();
        // Any error code other than ERR_OK, and any response type other than 1, posts nothing and
        // falls through to finish().
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                switch (type) {
                    case RETURN_MSG_TYPE_LOGIN:
                        //拿到了微信返回的code，通过EventBus发出
                        String code = ((SendAuth.Resp) baseResp).code;
                        Log.i(TAG, "code:------>" + code);
                        EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.LTP2P_LOGIN_WITH_WEIXIN_CODE, code));
                        break;

                }
                break;
        }
        finish();

    }

}
