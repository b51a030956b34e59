/*
 * Collects the Wi-Fi name and password that a device should join. On each start it asks for fine
 * location permission and, once that is granted and the phone is on Wi-Fi, fills in the SSID; the
 * password is restored from GlobalData. Next validates the input, saves it to GlobalData and opens
 * ConnectPowerActivity, for config type 0 only once a location provider is on. Network changes
 * reported through OnNetStateChanged refresh the SSID and the connect-to-router hint.
 */
package com.quarotec.androidp2pclientwithlt.BindDevice;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.BaseActivity;
import com.quarotec.androidp2pclientwithlt.GlobalData;
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.TipDialogs;
import com.quarotec.androidp2pclientwithlt.ext.SjLineEdit;
import com.quarotec.androidp2pclientwithlt.utils.PermissionsUtil;
import com.quarotec.androidp2pclientwithlt.utils.XWifiManager;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jaeger.library.StatusBarUtil;

import deadline.statebutton.StateButton;

public class WifiInfoInputActivity extends BaseActivity implements View.OnClickListener, BaseActivity.NetChangedListener {
    public final static String TAG = "WifiInfoInputActivity";

    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;

    @BindView(R.id.btn_next)
    StateButton btn_next;

    @BindView(R.id.et_wifi_ssid)
    SjLineEdit et_wifi_ssid;

    @BindView(R.id.et_wifi_password)
    SjLineEdit et_wifi_password;

    @BindView(R.id.tip_connect_route)
    TextView tip_connect_route;

    /**
     * Icon font loaded from assets in onCreate; the toolbar buttons and the left labels of both
     * input fields draw their icon strings with it.
     */
    Typeface mIconfont;

    PermissionsUtil mPermissionsUtil = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_info_input);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);

        ButterKnife.bind(this);
        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);

        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);

        main_toolbar_iv_left.setText(R.string.icon_back);

        toolbar_title.setText(R.string.step1);

        et_wifi_ssid.initTextInput(R.string.icon_wifi);
        et_wifi_ssid.getLeftTextView().setTypeface(mIconfont);
        et_wifi_ssid.getLeftTextView().setTextSize(26);
        et_wifi_ssid.getLeftTextView().setTextColor(getResources().getColor(R.color.icon_color1));
        // SSID input is capped at 32 characters and the password at 64; onClick adds a lower bound
        // of 8 for the password.
        et_wifi_ssid.setMaxInputLen(32);
        et_wifi_ssid.setContentHint(R.string.hint_wifi_ssid, -1);

        et_wifi_password.initTextInput(R.string.icon_password);
        et_wifi_password.getLeftTextView().setTypeface(mIconfont);
        et_wifi_password.getLeftTextView().setTextSize(26);
        et_wifi_password.getLeftTextView().setTextColor(getResources().getColor(R.color.icon_color1));
        et_wifi_password.setMaxInputLen(64);
        et_wifi_password.setContentHint(R.string.hint_wifi_pwd, -1);

        mPermissionsUtil = new PermissionsUtil(this);
        main_toolbar_iv_left.setOnClickListener(this);
        btn_next.setOnClickListener(this);

        // Subscribes this activity so OnNetStateChanged below is called on network changes; the
        // check that follows sets the hint for the state at creation, before any change arrives.
        registerNetChangeListener(this);

        String netStr = XWifiManager.GetNetworkType(this);
        // Only the exact string WIFI counts as connected; any other value from GetNetworkType
        // shows the hint.
        if(!netStr.equals("WIFI")){
            tip_connect_route.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, including a return from a later step or from settings, so the SSID
        // is refreshed each time. It is read only after the permission is granted, because recent
        // Android versions expose the current SSID only to apps holding location permission.
        mPermissionsUtil.requestPermissions(new PermissionsUtil.PermissionsGrantedListener() {
            @Override
            public void onPermissionsRefused() {
                // On refusal the toast appears only while the field is still empty, so a name
                // typed earlier suppresses it.
                if (et_wifi_ssid.getInputString().isEmpty()) {
                    ToastUtils.showShort(R.string.tip_get_ssid_auto);
                }
            }

            @Override
            public void onPermissionsAllGranted() {
                if (XWifiManager.isWifiConnected(WifiInfoInputActivity.this)) {
                    et_wifi_ssid.setContent(XWifiManager.getInstance().getSSID());
                }
            }
        }, Manifest.permission.ACCESS_FINE_LOCATION);

        // Restores the password that onClick last saved, so returning from a later step shows what
        // was submitted; it overwrites the field on every start.
        et_wifi_password.setContent(GlobalData.wificfg_wifi_password);
        et_wifi_password.requestFocus();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_toolbar_iv_left:
                finish();
                break;

            // Checks run in order and the first failure returns with nothing saved: no Wi-Fi gives
            // a toast, an empty SSID shakes its field, and a password shorter than 8 characters
            // (e.g. 7) shakes the field and shows a toast.
            case R.id.btn_next:
                String connectType = XWifiManager.GetNetworkType(WifiInfoInputActivity.this);
                if(!connectType.equals("WIFI")){
                    Log.d(TAG, "Must open wifi tip here!");
                    ToastUtils.showShort(R.string.connect_to_wifi_first);
                    return;
                }
                if (et_wifi_ssid.getInputString().isEmpty()) {
                    et_wifi_ssid.shake();
                    return;
                }
                if (et_wifi_password.getInputString().length() < 8) {
                    et_wifi_password.shake();
                    ToastUtils.showShort(R.string.tip_input_wifi_pwd);
                    return;
                }

                // Saved only after every check passes; onStart reads the password back.
                GlobalData.wificfg_wifi_ssid = et_wifi_ssid.getInputString();
                GlobalData.wificfg_wifi_password = et_wifi_password.getInputString();

                // Type 0 also needs a location provider: if both GPS and network location are off,
                // a dialog offers the location settings and the next step is not opened. Type 1
                // skips that check, and any other value leaves the user on this screen.
                if (GlobalData.wifi_config_type == 0) {
                    LocationManager manage = (LocationManager) getSystemService(LOCATION_SERVICE);
                    if (!manage.isProviderEnabled(LocationManager.GPS_PROVIDER) && !manage.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        Log.e(TAG, "location service disable!!");
                        TipDialogs.showQuestionDialog(this, getString(R.string.tip), getString(R.string.get_pos_permission),
                                getString(R.string.open_now), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivityForResult(intent, 0);
                                    }
                                }, getString(R.string.cancel));
                    } else {
                        ActivityUtils.startActivity(ConnectPowerActivity.class);
                    }
                } else if (GlobalData.wifi_config_type == 1) {
                    ActivityUtils.startActivity(ConnectPowerActivity.class);
                }
                break;

        }
    }

    /**
     * Replaces the SSID field with the connected network's name whenever Wi-Fi is up, discarding
     * any typed value, and shows the router hint while Wi-Fi is down.
     */
    @Override
    public void OnNetStateChanged() {
        if (XWifiManager.isWifiConnected(this)) {
            et_wifi_ssid.setContent(XWifiManager.getInstance().getSSID());
            tip_connect_route.setVisibility(View.INVISIBLE);
        } else {
            tip_connect_route.setVisibility(View.VISIBLE);
        }
    }
}
