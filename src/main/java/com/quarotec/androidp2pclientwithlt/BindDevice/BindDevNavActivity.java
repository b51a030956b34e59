/*
 * Entry screen of the add-device flow: it shows three choices as SettingsItem rows and sends each
 * one to its next step. Each row's id is passed to setOnRootClickListener and read back from the
 * view tag in onRootClick. onRootClick also records the chosen method in
 * GlobalData.wifi_config_type, which ConnectPowerActivity and BindDevFinalActivity read later. The
 * QR choice needs camera permission: it either scans at once or waits for
 * onRequestPermissionsResult, and a successful scan opens BindDevFinalActivity with the scanned
 * gid and default credentials.
 */
package com.quarotec.androidp2pclientwithlt.BindDevice;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.bertsir.zbar.Qr.ScanResult;
import cn.bertsir.zbar.QrManager;

import com.quarotec.androidp2pclientwithlt.BaseActivity;
import com.quarotec.androidp2pclientwithlt.ExtraFunction;
import com.quarotec.androidp2pclientwithlt.GlobalData;
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.ext.SettingsItem;
import com.blankj.utilcode.util.ActivityUtils;
import com.jaeger.library.StatusBarUtil;

public class BindDevNavActivity extends BaseActivity implements View.OnClickListener, SettingsItem.OnRootClickListener {
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    Typeface mIconfont;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;
    @BindView(R.id.id_add_net_item_root)
    LinearLayout add_net_item_root;

    /**
     * Request code that links the camera permission result back to the QR choice.
     */
    private static final int CAMERA_OK_REQ_CODE = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_dev_nav);

        StatusBarUtil.setColor(this,getResources().getColor(R.color.colorToolbarBg),1);
        StatusBarUtil.setLightMode(this);
        ButterKnife.bind(this);
        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);
        main_toolbar_iv_left.setText(R.string.icon_back);

        toolbar_title.setText(R.string.add_new_device);
        main_toolbar_iv_left.setOnClickListener(this);

        // Rows are added in this order with ids 1, 2 and 3; the padding, margins and sizes are
        // passed unchanged to SettingsItem.
        SettingsItem item = new SettingsItem(this);
        item.initMine(R.drawable.add_dev_voice, getResources().getString(R.string.voice_config), "", true).setRootPaddingTopBottom(20, 20)
                .setMargins(20, 20, 20, 20)
                .setLeftIconSize(48, 48)
                .setTextContentSize(14)
                .setOnRootClickListener(this, 1);
        add_net_item_root.addView(item);

        SettingsItem item1 = new SettingsItem(this);
        item1.initMine(R.drawable.add_dev_lan, getResources().getString(R.string.add_lan_device), "", true).setRootPaddingTopBottom(20, 20)
                .setMargins(20, 20, 20, 20)
                .setLeftIconSize(48, 48)
                .setTextContentSize(14)
                .setOnRootClickListener(this, 2);
        add_net_item_root.addView(item1);

        SettingsItem item2 = new SettingsItem(this);
        item2.initMine(R.drawable.add_dev_qrcode, getResources().getString(R.string.qr_be_scanned), "", true).setRootPaddingTopBottom(20, 20)
                .setMargins(20, 20, 20, 20)
                .setLeftIconSize(48, 48)
                .setTextContentSize(14)
                .setOnRootClickListener(this, 3);
        add_net_item_root.addView(item2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.main_toolbar_iv_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRootClick(View v) {
        // The tag is the id that was given to setOnRootClickListener, unboxed from Integer.
        int tag = (Integer) v.getTag();
        switch (tag){
            case 0:
                GlobalData.wifi_config_type = 0;
                ActivityUtils.startActivity(WifiInfoInputActivity.class);
                break;
            // The voice row stores type 1 and opens Wi-Fi input; later, ConnectPowerActivity sends
            // type 1 on to VoiceCfgActivity.
            case 1:
                GlobalData.wifi_config_type = 1;
                ActivityUtils.startActivity(WifiInfoInputActivity.class);
                break;
            // The LAN row stores type 2 and goes straight to the LAN search screen, skipping the
            // Wi-Fi input step.
            case 2:
                GlobalData.wifi_config_type = 2;
                ActivityUtils.startActivity(new Intent(this, LanSearchP2pDevsActivity.class));
                break;
            case 3:
                // The type is set before the permission check, so it is recorded even if the user
                // then denies the camera.
                GlobalData.wifi_config_type = 3;
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_OK_REQ_CODE);
                }else {
                    startScanID();
                }

                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            switch (requestCode) {
                case CAMERA_OK_REQ_CODE:
                    // Only a grant of the first requested permission starts the scan; a denial
                    // does nothing, and the row can be tapped again to ask again.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        startScanID();
                    }
                    break;
                default:
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Configures the scanner with this screen's prompt strings and starts it; the scanned text is
     * handled in onScanSuccess, and the input-dialog callback does nothing.
     */
    private void startScanID(){
        QrManager.getInstance().
                init(ExtraFunction.buildQrScanConfig(this.getString(R.string.scan_qrcode_exist),
                        getString(R.string.tip_put_qr_code_in_box),
                        getString(R.string.tip_select_qr_image),
                        false)).
                startScan(this, new QrManager.OnScanResultCallback() {
                    @Override
                    public void onScanSuccess(ScanResult result) {
                        Log.i("QRCode", "onScanSuccess: " + result.getContent());
                        // The scanned content is used unchanged as the gid, and fixed default
                        // values fill the user name and password fields of the final screen.
                        Intent intent = new Intent(BindDevNavActivity.this, BindDevFinalActivity.class);
                        intent.putExtra(BindDevFinalActivity.ARG_BIND_GID, result.getContent());
                        intent.putExtra(BindDevFinalActivity.ARG_BIND_DEV_USERNAME, "admin");
                        intent.putExtra(BindDevFinalActivity.ARG_BIND_DEV_PWD, "123456");
                        ActivityUtils.startActivity(intent);
                    }

                    @Override
                    public void onOpenInputDialog(AppCompatActivity context) {

                    }
                });
    }
}
