/*
 * Edits the device's temperature and humidity alarm: on/off switches plus lower and upper limits,
 * each checked against the allowed range carried in the alarm settings. onCreate parses the
 * controller's current alarm XML into mTempHumilityAlarm and fills the form from it. Save
 * validates the four inputs, writes them into that object, arms a 6-second timeout and sends the
 * XML as command 833. A LAN_SETTING_EXCHANGE_RESULT for 833 stops the timeout, stores the object
 * on the controller and closes the screen; a timeout instead shows an error and leaves the form
 * open.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.DialogTimeoutChecker;
import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.TipDialogs;
import com.quarotec.androidp2pclientwithlt.ext.LoadingSpinView;
import com.quarotec.androidp2pclientwithlt.ext.SjLineEdit;
import com.blankj.utilcode.util.ToastUtils;
import com.jaeger.library.StatusBarUtil;
import com.suke.widget.SwitchButton;

import deadline.statebutton.StateButton;

import ipc.android.sdk.com.NetSDK_TemperatureHumilityAlarm;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TempratureHumidityActivity extends SettingBaseActivity implements View.OnClickListener{
    private static final String TAG = "TempratureHumidity";
    @BindView(R.id.id_toolbar_normal)
    RelativeLayout toolbar_normal;
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.wait_spin_view)
    LoadingSpinView wait_spin_view;

    @BindView(R.id.sb_temp_open)
    SwitchButton sb_temp_open;
    @BindView(R.id.le_temp_upper)
    SjLineEdit le_temp_upper;
    @BindView(R.id.le_temp_lower)
    SjLineEdit le_temp_lower;
    @BindView(R.id.temperature_lower_range)
    TextView temperature_lower_range;
    @BindView(R.id.temperature_upper_range)
    TextView temperature_upper_range;

    @BindView(R.id.sb_humility_open)
    SwitchButton sb_humility_open;
    @BindView(R.id.le_humility_upper)
    SjLineEdit le_humility_upper;
    @BindView(R.id.le_humility_lower)
    SjLineEdit le_humility_lower;
    @BindView(R.id.humility_lower_range)
    TextView humility_lower_range;
    @BindView(R.id.humility_upper_range)
    TextView humility_upper_range;

    @BindView(R.id.btn_save)
    StateButton btn_save;

    DialogTimeoutChecker timeoutChecker = null;

    /**
     * Working alarm settings; the user's values go here and reach the controller's field only once
     * command 833 is answered.
     */
    NetSDK_TemperatureHumilityAlarm mTempHumilityAlarm = null;

    Typeface mIconfont;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temprature_humidity);
        ButterKnife.bind(this);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);
        EventBus.getDefault().register(this);

        //设置字体
        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);

        main_toolbar_iv_left.setText(R.string.icon_back);
        toolbar_title.setText(R.string.temp_and_humility);

        // The error dialog only dismisses itself, so the user can edit and save again.
        timeoutChecker = DialogTimeoutChecker.createChecker(this, wait_spin_view, new DialogTimeoutChecker.OnTimeOutListener() {
            @Override
            public void onTimeOut(Object param) {
                wait_spin_view.hide();
                btn_save.setText(R.string.save);
                TipDialogs.showNormalInfoDialog(TempratureHumidityActivity.this, getString(R.string.error), getString(R.string.setting_change_fail), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        });

        // Building this object from the controller's XML gives the form its own instance; the
        // controller's mTemperatureHumilityAlarm is reassigned only on success in Event.
        mTempHumilityAlarm = (NetSDK_TemperatureHumilityAlarm) NetSDK_TemperatureHumilityAlarm.fromXML(CurrentCtrl.getInstance().getCurrentCtrl().mTemperatureHumilityAlarm.toXMLString());

        //温度监测
        sb_temp_open.setChecked(mTempHumilityAlarm.temp_enable != 0);

        le_temp_lower.initTextInput(R.string.lower_limit);
        le_temp_lower.getLeftTextView().setTextSize(14);
        le_temp_lower.getInputEdit().setTextSize(14);
        // Signed input allows negative temperatures; the humidity fields below accept unsigned
        // numbers only.
        le_temp_lower.getInputEdit().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        le_temp_lower.setContent(String.valueOf(mTempHumilityAlarm.temp_lower_limit));

        le_temp_upper.initTextInput(R.string.upper_limit);
        le_temp_upper.getLeftTextView().setTextSize(14);
        le_temp_upper.getInputEdit().setTextSize(14);
        le_temp_upper.getInputEdit().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        le_temp_upper.setContent(String.valueOf(mTempHumilityAlarm.temp_upper_limit));

        // Both limits share one allowed range, so the same text goes beside each field, e.g. "(-20
        // - 60)" for a range of -20 to 60.
        temperature_lower_range.setText("(" + mTempHumilityAlarm.temp_range_lower + " - " + mTempHumilityAlarm.temp_range_upper + ")");
        temperature_upper_range.setText("(" + mTempHumilityAlarm.temp_range_lower + " - " + mTempHumilityAlarm.temp_range_upper + ")");

        //湿度监测
        sb_humility_open.setChecked(mTempHumilityAlarm.humidity_enable != 0);

        le_humility_lower.initTextInput(R.string.lower_limit);
        le_humility_lower.getLeftTextView().setTextSize(14);
        le_humility_lower.getInputEdit().setTextSize(14);
        le_humility_lower.getInputEdit().setInputType(InputType.TYPE_CLASS_NUMBER);
        le_humility_lower.setContent(String.valueOf(mTempHumilityAlarm.humidity_lower_limit));

        le_humility_upper.initTextInput(R.string.upper_limit);
        le_humility_upper.getLeftTextView().setTextSize(14);
        le_humility_upper.getInputEdit().setTextSize(14);
        le_humility_upper.getInputEdit().setInputType(InputType.TYPE_CLASS_NUMBER);
        le_humility_upper.setContent(String.valueOf(mTempHumilityAlarm.humidity_upper_limit));

        humility_lower_range.setText("(" + mTempHumilityAlarm.humidity_range_lower + " - " + mTempHumilityAlarm.humidity_range_upper + ")");
        humility_upper_range.setText("(" + mTempHumilityAlarm.humidity_range_lower + " - " + mTempHumilityAlarm.humidity_range_upper + ")");


        main_toolbar_iv_left.setOnClickListener(this);
        btn_save.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy.");
        EventBus.getDefault().unregister(this);
        try{
            timeoutChecker.stop();
            timeoutChecker = null;
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.main_toolbar_iv_left) {
            finish();

        } else if (i == R.id.btn_save) {
            // Empty fields are checked one by one; the first empty one shakes and save stops
            // without checking the rest.
            if (le_temp_upper.getInputString().length() == 0) {
                le_temp_upper.shake();
                return;
            }
            if (le_temp_lower.getInputString().length() == 0) {
                le_temp_lower.shake();
                return;
            }

            if (le_humility_lower.getInputString().length() == 0) {
                le_humility_lower.shake();
                return;
            }
            if (le_humility_upper.getInputString().length() == 0) {
                le_humility_upper.shake();
                return;
            }


            int temp_upper_limit;
            int temp_lower_limit;
            int humidity_upper_limit;
            int humidity_lower_limit;

            // A parse failure (e.g. a lone "-") and an out-of-range value both land in the catch
            // and get the same out-of-range toast; the range is inclusive, so with 0 to 100 both 0
            // and 100 pass and 101 fails.
            try {
                temp_upper_limit = Integer.parseInt(le_temp_upper.getInputString());
                if(temp_upper_limit > mTempHumilityAlarm.temp_range_upper || temp_upper_limit < mTempHumilityAlarm.temp_range_lower){
                    throw new Exception("out range");
                }
            } catch (Exception e) {
                e.printStackTrace();
                le_temp_upper.shake();
                ToastUtils.showShort(R.string.tip_out_of_range);
                return;
            }

            try {
                temp_lower_limit = Integer.parseInt(le_temp_lower.getInputString());
                if(temp_lower_limit > mTempHumilityAlarm.temp_range_upper || temp_lower_limit < mTempHumilityAlarm.temp_range_lower){
                    throw new Exception("out range");
                }
            } catch (Exception e) {
                e.printStackTrace();
                le_temp_lower.shake();
                ToastUtils.showShort(R.string.tip_out_of_range);
                return;
            }

            try {
                humidity_upper_limit = Integer.parseInt(le_humility_upper.getInputString());
                if(humidity_upper_limit > mTempHumilityAlarm.humidity_range_upper || humidity_upper_limit < mTempHumilityAlarm.humidity_range_lower){
                    throw new Exception("out range");
                }
            } catch (Exception e) {
                e.printStackTrace();
                le_humility_upper.shake();
                ToastUtils.showShort(R.string.tip_out_of_range);
                return;
            }

            try {
                humidity_lower_limit = Integer.parseInt(le_humility_lower.getInputString());
                if(humidity_lower_limit > mTempHumilityAlarm.humidity_range_upper || humidity_lower_limit < mTempHumilityAlarm.humidity_range_lower){
                    throw new Exception("out range");
                }
            } catch (Exception e) {
                e.printStackTrace();
                le_humility_lower.shake();
                ToastUtils.showShort(R.string.tip_out_of_range);
                return;
            }

            // Equal limits are allowed; only an upper value below the lower one is refused, and
            // the upper field is shaken.
            if(temp_upper_limit < temp_lower_limit){
                le_temp_upper.shake();
                ToastUtils.showShort(R.string.tip_limit_check_fail);
                return;
            }

            if(humidity_upper_limit < humidity_lower_limit){
                le_humility_upper.shake();
                ToastUtils.showShort(R.string.tip_limit_check_fail);
                return;
            }

            // Switch states are stored as 1 or 0, matching the non-zero test used when filling the
            // form.
            mTempHumilityAlarm.temp_enable = sb_temp_open.isChecked()?1:0;
            mTempHumilityAlarm.temp_upper_limit = temp_upper_limit;
            mTempHumilityAlarm.temp_lower_limit = temp_lower_limit;

            mTempHumilityAlarm.humidity_enable = sb_humility_open.isChecked()?1:0;
            mTempHumilityAlarm.humidity_upper_limit = humidity_upper_limit;
            mTempHumilityAlarm.humidity_lower_limit = humidity_lower_limit;

            mTempHumilityAlarm.addHead(false);

            // The timeout is armed before the request is sent so a fast reply can still stop it;
            // 6000 ms is 6 s.
            timeoutChecker.start(6000);
            wait_spin_view.show();
            // 833 is the command id that Event matches to recognise the reply to this request.
            CurrentCtrl.getInstance().getCurrentCtrl().P2PSetDevConfig(833, mTempHumilityAlarm.toXMLString());
        }
    }

    //同步数据的返回
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg){
        switch (msg._msg_type)
        {
            // The body is cast inside the try so a message of another shape is logged instead of
            // crashing; results for other commands fall through untouched.
            case EventMsg.LAN_SETTING_EXCHANGE_RESULT:
                try{
                    EventMsg.LanSettingExchangeResult result = (EventMsg.LanSettingExchangeResult) msg._msg_body;
                    if(result.cmd == 833){
                        wait_spin_view.hide();
                        timeoutChecker.stop();
                        btn_save.setText(R.string.save);
                        Toast.makeText(this, getString(R.string.modify_success), Toast.LENGTH_SHORT).show();
                        // Only now does the controller get the edited object, so a timeout leaves
                        // its previous settings in place.
                        CurrentCtrl.getInstance().getCurrentCtrl().mTemperatureHumilityAlarm = mTempHumilityAlarm;
                        finish();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }

}
