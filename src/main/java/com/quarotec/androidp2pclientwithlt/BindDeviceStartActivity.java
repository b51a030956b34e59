/*
 * Shows the entry screen for adding a device, with three choices: Wi-Fi setup, scanning a QR code,
 * and searching the local network. onCreate builds the three rows and routes their clicks to
 * onRootClick. onRootClick clears the shared GlobalData setup flags and then opens the next
 * screen. The QR path first asks for camera permission; once it is granted, here or in
 * onRequestPermissionsResult, startScanID runs and forwards the scanned text to the final binding
 * screen. The activity stays registered on the EventBus from onCreate until onDestroy.
 */
package com.quarotec.androidp2pclientwithlt;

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

import com.quarotec.androidp2pclientwithlt.BindDevice.BindDevFinalActivity;
import com.quarotec.androidp2pclientwithlt.ext.SettingsItem;
import com.blankj.utilcode.util.ActivityUtils;
import com.jaeger.library.StatusBarUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BindDeviceStartActivity extends BaseActivity implements View.OnClickListener, SettingsItem.OnRootClickListener
{

    private static final String TAG = "BindDeviceStartActivity";

    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;
    @BindView(R.id.id_add_net_item_root)
    LinearLayout add_net_item_root;

    /**
     * Icon font loaded from assets; the toolbar buttons draw glyphs from it, such as the back
     * arrow.
     */
    Typeface mIconfont;

    /**
     * Request code that ties the camera permission prompt to its result callback.
     */
    private static final int CAMERA_OK_REQ_CODE = 2000;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_device_start);

        // Pairs with the unregister in onDestroy; until then the bus holds a reference to this
        // activity.
        EventBus.getDefault().register(this);

        int statusBarColor = getResources().getColor( R.color.colorToolbarBg );
        int StatBarAlpha = 1;
        StatusBarUtil.setColor(this, statusBarColor, StatBarAlpha);
        StatusBarUtil.setLightMode(this);

        // Fills the @BindView fields; every use of the toolbar or the item root below needs this
        // to have run first.
        ButterKnife.bind(this);

        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);//加载字体

        //add items
        add_net_item_root.addView(new SettingsItem(this)
                .initMine(R.drawable.settings_wifi, getResources().getString(R.string.let_device_conn_to_wifi), "", true)
                .setRootPaddingTopBottom(14, 14)
                .setLeftIconSize(28, 28)
                .setTextContentSize(14)
                .setDividerBottomHeight(1.5f)
                .setOnRootClickListener(this, 1));

        // The numbers given to setOnRootClickListener are 1 for Wi-Fi, 2 for this QR row and 4 for
        // LAN, matching the cases in onRootClick.
        add_net_item_root.addView(new SettingsItem(this)
                .initMine(R.drawable.qr_code, getResources().getString(R.string.scan_qrcode_exist), "", true)
                .setRootPaddingTopBottom(14, 14)
                .setLeftIconSize(28, 28)
                .setTextContentSize(14)
                .setDividerBottomHeight(1.5f)
                .setOnRootClickListener(this, 2));

        //局域网搜索
        add_net_item_root.addView(new SettingsItem(this)
                .initMine(R.drawable.settings_lan, getResources().getString(R.string.add_lan_device), "", true)
                .setRootPaddingTopBottom(14, 14)
                .setLeftIconSize(28, 28)
                .setTextContentSize(14)
                .setDividerBottomHeight(1.5f)
                .setOnRootClickListener(this, 4));

        // Both toolbar buttons get the icon font, but only the left one is given a glyph and a
        // click listener here.
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);
        main_toolbar_iv_left.setText(R.string.icon_back);
        toolbar_title.setText(R.string.add_new_device);
        main_toolbar_iv_left.setOnClickListener(this);

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v)
    {
        int vId = v.getId();

        // Only the back button is routed to this listener, and it just closes the screen.
        if(vId == R.id.main_toolbar_iv_left)
        {
            this.finish();
        }
    }

    @Override
    public void onRootClick(View v)
    {
        // All five setup-mode flags are reset before each choice, so a mode left on from an
        // earlier visit cannot carry into the new flow; only the LAN branch turns one back on.
        GlobalData.wificfg_sound_config_open = false;
        GlobalData.wificfg_qrcode_be_scanned_config_open = false;
        GlobalData.wificfg_ap_config_open = false;
        GlobalData.wificfg_smartlink_config_open = false;
        GlobalData.search_device_inlan_open = false;

        // The row's tag, read as an Integer, picks the action. There is no case 3, and any other
        // value falls through to default and does nothing.
        int tagId = (Integer)v.getTag();
        switch (tagId)
        {
            case 1:
                Log.d(TAG, "add net device click");
                ActivityUtils.startActivity(new Intent(BindDeviceStartActivity.this, WifiCfgInputInfoActivity.class));
                break;
            case 2:
                // Without camera permission, scanning waits for the system prompt;
                // onRequestPermissionsResult starts it if the user grants access.
                if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_OK_REQ_CODE);
                }
                else
                {
                    startScanID();
                }
                break;
            case 4:
                // Set after the reset above so that the next screen opens in LAN search mode.
                GlobalData.search_device_inlan_open = true;
                ActivityUtils.startActivity(new Intent(BindDeviceStartActivity.this, WifiCfgFinalActivity.class));
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg)
    {
        int msg_type = msg._msg_type;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        try
        {
            // Scanning starts only for the camera request and only when the first result is a
            // grant. A denial or an empty result array leaves the screen as it is.
            if (requestCode == CAMERA_OK_REQ_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                startScanID();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    private static final int SCAN_P2PID_REQ_CODE = 1001;
    /**
     * Opens the QR scanner with the shared scan configuration. On success the scanned text goes to
     * BindDevFinalActivity as the ARG_BIND_GID extra, along with constant username and password
     * extras.
     */
    private void startScanID()
    {
        QrManager.getInstance()
                .init(ExtraFunction.buildQrScanConfig(getString(R.string.scan_qrcode_exist), getString(R.string.tip_put_qr_code_in_box), getString(R.string.tip_select_qr_image), false))//设置扫码框的宽高，颜色等
                .startScan(this, new QrManager.OnScanResultCallback()
                {
                    @Override
                    public void onScanSuccess(ScanResult result)
                    {
                        Log.i("QRCode", "onScanSuccess: "+result.getContent());

                        //扫描结果后
                        Intent bindDevIntent = new Intent(BindDeviceStartActivity.this, BindDevFinalActivity.class);
                        bindDevIntent.putExtra(BindDevFinalActivity.ARG_BIND_GID, result.getContent());
                        bindDevIntent.putExtra(BindDevFinalActivity.ARG_BIND_DEV_USERNAME, "admin");
                        bindDevIntent.putExtra(BindDevFinalActivity.ARG_BIND_DEV_PWD, "123456");
                        ActivityUtils.startActivity(bindDevIntent);
                    }

                    // Left empty, so the library's input-dialog hook adds no behaviour on this
                    // screen.
                    @Override
                    public void onOpenInputDialog(AppCompatActivity appCompatActivity)
                    {
                    }
                });//开启扫描
    }
}
