/*
 * Shows a bundled HTML announcement and waits for the user to accept or refuse it.
 * LTUserClient.GetPlang() picks the asset: 1 loads user_announce.html and any other value loads
 * the _en page. Agreeing saves isAnouncementWillShow = false into the app config and sets
 * GlobalData.isAgreementOk. It then polls every 500 ms until GlobalData.isNetSDKInit is true,
 * reports consent to MobSDK, opens LoginActivity and finishes. Refusing just finishes.
 */
package com.quarotec.androidp2pclientwithlt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;
import com.blankj.utilcode.util.ActivityUtils;
import com.jaeger.library.StatusBarUtil;
import com.mob.MobSDK;

import deadline.statebutton.StateButton;

public class UserAnounceActivity extends Activity implements View.OnClickListener
{
    private static final String TAG = "UserAnounceActivity";

    @BindView(R.id.btn_refuse) StateButton btn_refuse;
    @BindView(R.id.btn_agree) StateButton btn_agree;
    @BindView(R.id.web_view) WebView web_view;

    Typeface mIconfont = null;

    String home_url = "";
    /**
     * Only shouldOverrideUrlLoading writes this, so it stays "" until a link inside the page is
     * followed.
     */
    String curr_url = "";

    /**
     * Created while the activity is built on the main thread, so mWaitInitRun runs on that thread
     * too.
     */
    Handler mHandle = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_anounce);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 1);
        StatusBarUtil.setLightMode(this);

        ButterKnife.bind(this);

        mIconfont = Typeface.createFromAsset(this.getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);

        btn_refuse.setOnClickListener(this);
        btn_agree.setOnClickListener(this);

        int local = LTUserClient.GetPlang();
        if(local == 1)
        {
            this.home_url = "file:///android_asset/HelpHtml/user_announce.html";
        }
        else
        {
            this.home_url = "file:///android_asset/HelpHtml/user_announce_en.html";
        }

        web_view.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Records the link before deferring to the default, which returns false and lets
                // the WebView load it itself.
                curr_url = url;
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        web_view.loadUrl(this.home_url);
    }

    @Override
    public void onClick(View v)
    {
        int viewid = v.getId();
        switch (viewid)
        {
            case R.id.btn_refuse:
                finish();
                break;
            case R.id.btn_agree:
                PreferencesStore.CAppConfig app_info = PreferencesStore.GetAppConfig(this);
                app_info.isAnouncementWillShow = false;
                PreferencesStore.SetAppConfig(this, app_info);
                // Disabling the button stops a second tap from starting another polling chain
                // alongside the first.
                btn_agree.setEnabled(false);
                GlobalData.isAgreementOk = true;
                // The first check comes after 500 ms; mWaitInitRun keeps rescheduling itself until
                // the SDK flag is set.
                mHandle.postDelayed(mWaitInitRun, 500);
                break;
        }
    }

    Runnable mWaitInitRun = new Runnable()
    {
        @Override
        public void run()
        {
            // There is no attempt limit: polling goes on until isNetSDKInit becomes true or
            // onDestroy removes the callback.
            if(GlobalData.isNetSDKInit)
            {
                Log.d(TAG, "run:初始化submit接口1");
                MobSDK.submitPolicyGrantResult(true, null);
                Log.d(TAG, "run:初始化submit接口2");
                Intent intent = new Intent(UserAnounceActivity.this, LoginActivity.class);
                // Tags the intent with this activity's full class name under the ARG_FROM key.
                intent.putExtra("ARG_FROM", UserAnounceActivity.class.getName());
                ActivityUtils.startActivity(intent);
                finish();
                // Returning skips the repost below, which ends the polling.
                return;
            }

            mHandle.postDelayed(this, 500);
        }
    };

    @Override
    protected void onDestroy()
    {
        // Removing the pending runnable first keeps a late poll from opening LoginActivity after
        // this activity is gone.
        mHandle.removeCallbacks(mWaitInitRun);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // Back finishes when the last followed link is home_url or there is no WebView
                // history; otherwise it steps back. Back is always consumed, while other keys go to super.
                if(this.curr_url.equals(this.home_url) || !web_view.canGoBack())
                {
                    finish();
                }
                else
                {
                    web_view.goBack();
                }
                break;
            default:
                // Keys other than back are left to the default handling.
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
