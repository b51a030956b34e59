/*
 * Lets the user edit two volume levels and an amplify switch in the device's audio config.
 * onCreate copies the shared LanSettingCtrl's m_audio_config into mConfig through an XML round
 * trip, and loadConfigToUi parses its string values onto two 0 to 100 seek bars and the switch.
 * Save writes the controls back as strings, starts a six-second timeout and sends command 527.
 * When Event sees a LAN setting result for 527, it hides the spinner and copies mConfig into the
 * shared controller. On timeout an error dialog appears, and dismissing it closes the screen.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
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
import com.github.rubensousa.previewseekbar.PreviewSeekBar;
import com.github.rubensousa.previewseekbar.PreviewSeekBarLayout;
import com.github.rubensousa.previewseekbar.base.PreviewLoader;
import com.jaeger.library.StatusBarUtil;
import com.suke.widget.SwitchButton;

import deadline.statebutton.StateButton;

import ipc.android.sdk.com.NetSDK_AUDIO_PARAM_EXTEND;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioSettingActivity extends SettingBaseActivity implements View.OnClickListener {

    private static final String TAG = "AudioSettingActivity";

    @BindView(R.id.volume_preview_layout)
    PreviewSeekBarLayout volume_preview_layout;

    @BindView(R.id.volume_play_preview_layout)
    PreviewSeekBarLayout volume_play_preview_layout;

    @BindView(R.id.volume_seek_bar)
    PreviewSeekBar volume_seek_bar;

    @BindView(R.id.volume_play_seek_bar)
    PreviewSeekBar volume_play_seek_bar;

    @BindView(R.id.sb_amplify_on)
    SwitchButton sb_amplify_on;

    @BindView(R.id.toolbar_title)
    TextView toolbar_title;

    @BindView(R.id.tv_show_progress_volume)
    TextView tv_show_progress_volume;

    @BindView(R.id.tv_show_progress_volume_play)
    TextView tv_show_progress_volume_play;

    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;

    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;

    @BindView(R.id.id_toolbar_normal)
    RelativeLayout toolbar_normal;

    @BindView(R.id.wait_spin_view)
    LoadingSpinView wait_spin_view;

    @BindView(R.id.btn_save)
    StateButton btn_save;

    Typeface mIconfont;
    /**
     * Created anew on each save press rather than in onCreate, so it stays null until the first
     * save.
     */
    DialogTimeoutChecker timeoutChecker=null;
    /**
     * Working copy of the audio config; the shared config is replaced only after command 527 is
     * confirmed.
     */
    NetSDK_AUDIO_PARAM_EXTEND mConfig = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_setting);
        ButterKnife.bind(this);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);
        EventBus.getDefault().register(this);

        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);

        main_toolbar_iv_left.setText(R.string.icon_back);
        toolbar_title.setText(getString(R.string.audio_settings));

        main_toolbar_iv_left.setOnClickListener(this);
        btn_save.setOnClickListener(this);

        // Both bars run from 0 to 100, and each preview loader echoes the current progress as a
        // number in the label beside its bar; for example, dragging to 42 shows "42".
        volume_seek_bar.setMax(100);
        volume_preview_layout.setPreviewLoader(new PreviewLoader() {
            @Override
            public void loadPreview(long currentProgress, long max) {
                tv_show_progress_volume.setText(String.valueOf(currentProgress));
            }
        });

        volume_play_seek_bar.setMax(100);
        volume_play_preview_layout.setPreviewLoader(new PreviewLoader() {
            @Override
            public void loadPreview(long currentProgress, long max) {
                tv_show_progress_volume_play.setText(String.valueOf(currentProgress));
            }
        });

        // The round trip yields an independent copy; unlike loadConfigToUi, no exception raised
        // here is caught.
        mConfig = (NetSDK_AUDIO_PARAM_EXTEND)
                new NetSDK_AUDIO_PARAM_EXTEND().fromXML(
                    CurrentCtrl.getInstance().getCurrentCtrl().m_audio_config.toXMLString());
        loadConfigToUi();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy.");

        EventBus.getDefault().unregister(this);

        // If save was never pressed the checker is still null, and the catch absorbs the exception
        // this raises.
        try {
            timeoutChecker.stop();
            timeoutChecker = null;
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    void loadConfigToUi(){
        try {
            Log.i(TAG, "to xml " + mConfig.toXMLString() + mConfig.getVolume());

            // The three values are stored as decimal strings, and all of them are parsed before
            // any control is touched, so one value that fails to parse leaves every control at its
            // layout default.
            int vol = Integer.parseInt(mConfig.getVolume());
            int play_vol = Integer.parseInt(mConfig.getVolumePlay());
            int amp = Integer.parseInt(mConfig.getAmplify());

            volume_seek_bar.setProgress(vol);
            volume_play_seek_bar.setProgress(play_vol);
            // Any non-zero amplify value turns the switch on.
            sb_amplify_on.setChecked(amp!=0);

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg)
    {
        if (msg._msg_type == EventMsg.LAN_SETTING_EXCHANGE_RESULT)
        {
            EventMsg.LanSettingExchangeResult cfgResult = (EventMsg.LanSettingExchangeResult)msg._msg_body;
            // Only the result for the command sent by onClick ends the wait; results for other
            // commands are ignored.
            if ( cfgResult.cmd == 527 ){
                timeoutChecker.stop();
                wait_spin_view.hide();
                btn_save.setText(R.string.save);
                Toast.makeText(this, R.string.tip_set_success, Toast.LENGTH_SHORT).show();
                // A fresh copy is stored rather than mConfig itself, so further edits on this
                // screen do not change the shared config until the next confirmed save.
                CurrentCtrl.getInstance().getCurrentCtrl().m_audio_config = (NetSDK_AUDIO_PARAM_EXTEND)
                        new NetSDK_AUDIO_PARAM_EXTEND().fromXML(mConfig.toXMLString());
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.main_toolbar_iv_left:{
                finish();
            }
            break;

            case R.id.btn_save:{
                mConfig.setVolume(String.valueOf(volume_seek_bar.getProgress()));
                mConfig.setVolumePlay(String.valueOf(volume_play_seek_bar.getProgress()));
                // The switch is stored as "1" or "0", which matches the non-zero test in
                // loadConfigToUi.
                mConfig.setAmplify(sb_amplify_on.isChecked()?"1":"0");

                // A new checker is made on each press; its listener hides the spinner and shows an
                // error whose dismissal also closes the screen.
                timeoutChecker = DialogTimeoutChecker.createChecker(
                        this, wait_spin_view, new DialogTimeoutChecker.OnTimeOutListener() {
                            @Override
                            public void onTimeOut(Object tag) {
                                wait_spin_view.hide();
                                btn_save.setText(R.string.save);
                                TipDialogs.showNormalInfoDialog(AudioSettingActivity.this,
                                        getString(R.string.error),getString(R.string.tip_set_timeout),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                finish();
                                            }
                                        });
                            }
                        });
                // The device gets 6000 ms to answer before the timeout dialog appears.
                timeoutChecker.start(6000);

                wait_spin_view.show();
                btn_save.setText(R.string.tip_waitting);
                // The request body comes from getCaptureXMLString, while the copy kept after
                // success is built from toXMLString.
                CurrentCtrl.getInstance().getCurrentCtrl().P2PSetDevConfig(
                        527, mConfig.getCaptureXMLString());
            }
            break;
        }
    }
}
