/*
 * Receives WeChat payment results. onCreate and onNewIntent hand each incoming intent to the SDK's
 * handleIntent, which calls back into onReq or onResp on this activity. A successful pay response
 * marks the cloud list for refresh. It then asks whether to restart the device, and a yes opens
 * RebootDeviceActivity for the gid in GlobalData.current_pay_cloud_gid. Every pay response ends
 * with finish().
 */
package com.quarotec.androidp2pclientwithlt.wxapi;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.quarotec.androidp2pclientwithlt.GlobalData;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.TipDialogs;
import com.quarotec.androidp2pclientwithlt.deviceSettings.RebootDeviceActivity;
import com.blankj.utilcode.util.ActivityUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";
    /**
     * Created in onCreate, so onNewIntent relies on onCreate having run first.
     */
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"WXPayEntryActivity onCreate");
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent() in step with the intent just handed to the
        // SDK.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
        // Responses of other types leave the activity open, since finish() is only reached inside
        // this branch.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Zero is the SDK's success code; every other value is only logged.
            if (resp.errCode == 0) {
                // Set before the dialog, so the refresh flag holds whether or not the user accepts
                // the restart.
                GlobalData.refresh_cloud_list_mark = true;
                TipDialogs.showQuestionDialog(this, getString(R.string.tip),
                        getString(R.string.tip_cloud_restart_device),
                        getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent switch_intent = new Intent(WXPayEntryActivity.this,RebootDeviceActivity.class);
                                switch_intent.putExtra("ARG_GID", GlobalData.current_pay_cloud_gid);
                                ActivityUtils.startActivity(switch_intent);
                            }
                        },
                        getString(R.string.no));
            }else {
                Log.e(TAG, "pay onResp: "+resp.errCode );
            }
            finish();
        }
    }
}
