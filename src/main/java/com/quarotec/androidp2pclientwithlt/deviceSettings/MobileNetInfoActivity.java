/*
 * Shows the cellular network status of the current device and, for one manufacturer, opens a web
 * page about the SIM card. On create it binds the views, registers with EventBus and sends control
 * command 1037 through the current controller, then shows the refresh spinner and disables the
 * button. The reply arrives as a LAN_SETTING_EXCHANGE_RESULT event; Event parses its XML into
 * NetSDK_MobileNetStatus, fills the text views, stops the spinner and decides whether to enable
 * btn_save. Pull-to-refresh repeats the request, and a click on btn_save builds a fixed web
 * address from the displayed ICCID and opens it in HelpPageWebViewActivity.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.HelpPageWebViewActivity;
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.R;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.jaeger.library.StatusBarUtil;

import deadline.statebutton.StateButton;

import ipc.android.sdk.com.NetSDK_MobileNetStatus;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MobileNetInfoActivity extends SettingBaseActivity implements View.OnClickListener {

    private static final String TAG = "MobileNetInfoActivity";
    /**
     * Icon font loaded from assets in onCreate and applied to both toolbar buttons, so their text
     * is drawn with it.
     */
    Typeface mIconfont;

    @BindView(R.id.id_toolbar_normal)
    RelativeLayout toolbar_normal;
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    /**
     * Despite its id, this button opens the ICCID web page. It is disabled while a request is
     * outstanding and enabled only by a reply that passes the manufacturer and ICCID test in
     * Event.
     */
    @BindView(R.id.btn_save)
    StateButton btn_save;
    /**
     * Its spinner runs while a 1037 request is outstanding. Event stops it only after a reply is
     * handled without error.
     */
    @BindView(R.id.ptr_frame_layout)
    SwipeRefreshLayout ptr_frame_layout;


    /**
     * These views are filled only from the parsed reply. onClick reads id_iccid and
     * id_manufacturer back, so the displayed text is what the web address is built from.
     */
    @BindView(R.id.id_iccid)
    TextView id_iccid;
    @BindView(R.id.id_imei)
    TextView id_imei;
    @BindView(R.id.id_imsi)
    TextView id_imsi;
    @BindView(R.id.id_manufacturer)
    TextView id_manufacturer;
    @BindView(R.id.id_model)
    TextView id_model;
    @BindView(R.id.id_operator)
    TextView id_operator;
    @BindView(R.id.id_serv_status)
    TextView id_serv_status;
    @BindView(R.id.id_sim_status)
    TextView id_sim_status;
    @BindView(R.id.id_dial_status)
    TextView id_dial_status;
    @BindView(R.id.id_signal_level)
    TextView id_signal_level;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_net_info);

        // Binding must follow setContentView and come before any field below is used; otherwise
        // those fields are null.
        ButterKnife.bind(this);
        StatusBarUtil.setColor(MobileNetInfoActivity.this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(MobileNetInfoActivity.this);

        // Registering before the first request is sent lets the reply event reach Event. onDestroy
        // unregisters.
        EventBus.getDefault().register(this);

        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);
        main_toolbar_iv_left.setText(R.string.icon_back);
        toolbar_title.setText(R.string.moble_net);

        main_toolbar_iv_left.setOnClickListener(this);
        btn_save.setOnClickListener(this);

        ptr_frame_layout.setColorSchemeResources(R.color.blue_0);
        ptr_frame_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Sends the same request as onCreate. The button stays disabled until a matching
                // reply re-enables it.
                CurrentCtrl.getInstance().getCurrentCtrl().P2PSystemControl(1037, "");
                btn_save.setEnabled(false);
            }
        });
        // 1037: mobile network status request
        CurrentCtrl.getInstance().getCurrentCtrl().P2PSystemControl(1037, "");
        // The spinner is started by hand because this first request was not triggered by a pull
        // gesture.
        ptr_frame_layout.setRefreshing(true);
        btn_save.setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy.");
        // After this the bus no longer delivers replies to this finished activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button and btn_save have this listener, and any other id falls through
        // with no effect.
        int id = v.getId();
        switch (id) {
            case R.id.main_toolbar_iv_left:
                //返回
                finish();
                break;
            case R.id.btn_save:
                //查询流量
                try{
                    // The test reads the manufacturer text that Event set from the last reply. Any
                    // other manufacturer only logs an error.
                    if(id_manufacturer.getText().toString().contains("Yuga")){
                        String url = "";
                        String iccid = id_iccid.getText().toString();
                        // ICCIDs starting with 8986 followed by 03 or 11 are cut to their first 19
                        // characters, all others to 20. A 20-character "898611…" keeps 19, and a
                        // 20-character "898601…" keeps all 20. A shorter ICCID is kept whole.
                        if (RegexUtils.isMatch("^(8986)(03|11).*$", iccid)){
                            url = "http://wx.88iot.net?iccid=" + iccid.substring(0, Math.min(19, iccid.length()));
                        }
                        else {
                            url = "http://wx.88iot.net?iccid=" + iccid.substring(0, Math.min(20, iccid.length()));
                        }
                        Log.d(TAG, "url:" + url);

                        // The built address and an empty title travel as the extras ARG_URL and
                        // ARG_TITLE.
                        Intent intent = new Intent(this, HelpPageWebViewActivity.class);
                        intent.putExtra("ARG_URL", url);
                        intent.putExtra("ARG_TITLE", "");
                        ActivityUtils.startActivity(intent);
                    }
                    else{
                        Log.e(TAG, "Unkown Manufacturer");
                    }
                }
                catch (Exception e){
                    // Any exception while building or starting the page is printed, and the click
                    // has no other effect.
                    e.printStackTrace();
                }

                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg){
        // Events of any other type are ignored.
        if(msg._msg_type == EventMsg.LAN_SETTING_EXCHANGE_RESULT){
            try{
                EventMsg.LanSettingExchangeResult result = (EventMsg.LanSettingExchangeResult) msg._msg_body;
                // Replies to other commands arriving on the same event type are ignored.
                if(result.cmd == 1037){
                    // If parsing throws, the catch below leaves the spinner running and the button
                    // state unchanged.
                    NetSDK_MobileNetStatus ms = (NetSDK_MobileNetStatus) new NetSDK_MobileNetStatus().fromXML(result.response);
                    Log.d(TAG, "NetSDK_MobileNetStatus:" + ms.toXMLString());
                    id_manufacturer.setText(ms.Manufacturer);
                    id_model.setText(ms.Model);
                    id_iccid.setText(ms.ICCID);
                    id_imei.setText(ms.IMEI);
                    id_imsi.setText(ms.IMSI);
                    id_operator.setText(ms.Operator);
                    // Service codes 0 to 4 map to text. Any other value is shown as its number, so
                    // a code of 7 displays "7".
                    switch (ms.nSvrStatus){
                        case 1:
                            id_serv_status.setText(getString(R.string.mbnet_serv_limited));
                            break;
                        case 2:
                            id_serv_status.setText(getString(R.string.mbnet_serv_available));
                            break;
                        case 3:
                            id_serv_status.setText(getString(R.string.mbnet_serv_limited_region));
                            break;
                        case 4:
                            id_serv_status.setText(getString(R.string.mbnet_serv_power_save));
                            break;
                        case 0:
                            id_serv_status.setText(getString(R.string.mbnet_serv_no));
                            break;
                        default:
                            id_serv_status.setText(String.valueOf(ms.nSvrStatus));
                            break;
                    }
                    // Only 1 counts as a normal SIM. Every other value, including unknown codes,
                    // shows the disabled text.
                    if(ms.nSimStatus == 1){
                        id_sim_status.setText(getString(R.string.mbnet_sim_normal));
                    }
                    else{
                        id_sim_status.setText(getString(R.string.mbnet_sim_disable));
                    }
                    // Dial codes 0 and 1 map to text, and any other value is shown as its number.
                    switch (ms.nDialStatus){
                        case 0:
                            id_dial_status.setText(getString(R.string.mbnet_dial_no));
                            break;
                        case 1:
                            id_dial_status.setText(getString(R.string.mbnet_dialed));
                            break;
                        default:
                            id_dial_status.setText(String.valueOf(ms.nDialStatus));
                            break;
                    }
                    id_signal_level.setText(String.valueOf(ms.nSignalLevel));

                    // This runs only after every field above is set without an exception.
                    ptr_frame_layout.setRefreshing(false);

                    // Mirrors the click handler's manufacturer test. It also needs a non-empty
                    // ICCID, which the click handler then cuts to at most 19 or 20 characters.
                    if(ms.Manufacturer.contains("Yuga")
                            && !TextUtils.isEmpty(ms.ICCID)){
                        btn_save.setEnabled(true);
                    }
                    else{
                        btn_save.setEnabled(false);
                    }
                }
            }
            catch (Exception e){
                // Any failure while handling the reply is printed. Views already updated keep
                // their new text, and the rest keep their old text.
                e.printStackTrace();
            }
        }
    }
}
