/*
 * Shows an about screen: it styles the toolbar with an icon font, fills in the installed version
 * name, and formats two agreement labels that open local HTML pages in HelpPageWebViewActivity.
 * Every click goes through the single onClick, which dispatches on the view id. The lastClickTime
 * field keeps its value between onClick calls, so two taps on the logo within 400 ms can be
 * detected and switch on GlobalData.developMode.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.ActivityUtils;
import com.jaeger.library.StatusBarUtil;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.id_toolbar_normal)
    RelativeLayout toolbar_normal;
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.tv_app_version)
    TextView tv_app_version;
    @BindView(R.id.logoImageView)
    ImageView logoImageView;
    @BindView(R.id.tv_user_announce)
    TextView tv_user_announce;
    @BindView(R.id.tv_privacy)
    TextView tv_privacy;

    Typeface mIconfont;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Binding must follow setContentView so that each @BindView field finds its view, and
        // every later line in this method uses those fields.
        ButterKnife.bind(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 0x01);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.hideFakeStatusBarView(this);
        // The asset typeface lets both toolbar buttons draw icon glyphs from string resources such
        // as icon_back.
        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);
        main_toolbar_iv_left.setText(R.string.icon_back);
        toolbar_title.setText(R.string.about);
        main_toolbar_iv_left.setOnClickListener(this);
        logoImageView.setOnClickListener(this);

        // If the package lookup fails, only a stack trace is printed, and the version text keeps
        // whatever the layout gave it.
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            tv_app_version.setText(getString(R.string.version_name)+packageInfo.versionName);
        }catch (Exception e){
            e.printStackTrace();
        }

        // When GetPlang() returns 1, both format strings get 《 and 》 as their two arguments.
        // Otherwise the user notice gets two empty strings, and the privacy text gets " | " and an
        // empty string.
        if (LTUserClient.GetPlang() == 1) {
            tv_user_announce.setText(String.format(getString(R.string.user_announce),"《","》"));
            tv_privacy.setText(String.format(getString(R.string.privacy_proto),"《","》"));
        } else {
            tv_user_announce.setText(String.format(getString(R.string.user_announce),"",""));
            tv_privacy.setText(String.format(getString(R.string.privacy_proto)," | ",""));
        }
        //tv_user_announce 和 tv_privacy TextView 可点击
        tv_user_announce.setClickable(true);
        tv_privacy.setClickable(true);
        //给tv_user_announce 和 tv_privacy TextView设置点击事件
        tv_user_announce.setOnClickListener(this);
        tv_privacy.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.main_toolbar_iv_left:
                finish();
                break;
            case R.id.logoImageView:{
                    // Example: taps at 1000 ms and 1300 ms differ by 300, which is under 400, so
                    // develop mode turns on and a toast shows. lastClickTime moves on every tap,
                    // so each further quick tap triggers again. The flag is only ever set here,
                    // never cleared.
                    long cur_time = System.currentTimeMillis();
                    if ((cur_time - lastClickTime) < 400){
                        GlobalData.developMode = true;
                        Toast.makeText(this, R.string.developModeOpen, Toast.LENGTH_SHORT).show();
                    }
                    lastClickTime = cur_time;
                }
                break;
            case R.id.tv_user_announce:{
                // The page is picked by GetPlang() in the same way as the label text, and the
                // title extra is left empty.
                String url = LTUserClient.GetPlang()==1?"file:///android_asset/HelpHtml/user_protocol.html":"file:///android_asset/HelpHtml/user_protocol_en.html";
                Intent intent = new Intent(AboutActivity.this, HelpPageWebViewActivity.class);
                intent.putExtra("ARG_URL", url);
                intent.putExtra("ARG_TITLE", "");
                ActivityUtils.startActivity(intent);
            }
                break;
            case R.id.tv_privacy:{
                String url = LTUserClient.GetPlang()==1?"file:///android_asset/HelpHtml/user_privacy_protocol.html":"file:///android_asset/HelpHtml/user_privacy_protocol_en.html";
                Intent intent = new Intent(AboutActivity.this, HelpPageWebViewActivity.class);
                intent.putExtra("ARG_URL", url);
                intent.putExtra("ARG_TITLE", "");
                ActivityUtils.startActivity(intent);
            }
                break;
            default:
                break;
        }
    }

    /**
     * Because this starts at 0, the first logo tap is compared against the epoch and can never
     * count as a double tap.
     */
    long lastClickTime = 0;
}
