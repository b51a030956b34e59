/*
 * Shows a cloud-storage purchase page in a WebView and drives payment from what that page
 * contains. Each page start arms a load timeout. When a page whose URL contains pay_3.php?c=
 * finishes, injected JavaScript sends its payrid text to InJavaScriptLocalObj4, which then sends
 * the encrypted response text to InJavaScriptLocalObj. That object decodes the payment parameters
 * and either hands them to WXPayUtils or loads the returned paypal URL through event 24582.
 * EventBus carries timer, bridge and status-query results to Event on the main thread, and
 * onResume and the refresh button ask for the device's cloud status, handled as event 8241.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.deviceSettings.RebootDeviceActivity;
import com.quarotec.androidp2pclientwithlt.ext.LoadingSpinView;
import com.quarotec.androidp2pclientwithlt.ext.ResizableImageView;
import com.quarotec.androidp2pclientwithlt.model.LTGetCloudInfoResponseParser;
import com.quarotec.androidp2pclientwithlt.model.LTGetCloudPayInfoModel;
import com.quarotec.androidp2pclientwithlt.utils.WXPayUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jaeger.library.StatusBarUtil;

import glnk.utils.Base64;
import glnk.utils.RC4Test;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudWebViewActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "CloudWebViewActivity";

    /**
     * Intent extra keys: ARG_URL is the first page loaded, ARG_TITLE is put before the buy-cloud
     * text in the toolbar title, and ARG_GID names the device.
     */
    public static final String ARG_URL = "ARG_URL";
    public static final String ARG_TITLE = "ARG_TITLE";
    public static final String ARG_GID = "ARG_GID";

    ProgressBar web_progress_bar;
    WebView web_view;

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
    @BindView(R.id.tip_wait_pay)
    LinearLayout tip_wait_pay;
    @BindView(R.id.refresh_btn)
    ResizableImageView refresh_btn;

    /**
     * Device id from the intent, also copied to GlobalData.current_pay_cloud_gid. The status
     * queries and the reboot screen read that global, not this field.
     */
    String mGid;
    Typeface mIconfont;

    /**
     * Last URL passed to shouldOverrideUrlLoading.
     */
    String curr_url = "";

    /**
     * Timeout timer for the current page load. It is replaced on each page start and is null until
     * the first one, so every cancel sits in a try/catch.
     */
    private Timer mLoadCheckTimer;

    /**
     * Set once the payment request built from the decoded parameters has been handed off, so
     * onResume then queries the cloud status. Nothing in this class clears it, so every later
     * resume queries again.
     */
    boolean isWeixinReqSend = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any page loads, so events 24579, 24582 and 8241 posted during loading
        // reach Event; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_cloud_web_view);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);
        ButterKnife.bind(this);

        // Icon font for the toolbar buttons, so icon strings such as R.string.icon_back draw as
        // glyphs.
        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);

        Intent intent = getIntent();
        String url = intent.getStringExtra(ARG_URL);
        String title = intent.getStringExtra(ARG_TITLE);
        mGid = intent.getStringExtra(ARG_GID);
        GlobalData.current_pay_cloud_gid = mGid;

        //toolbar
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);
        main_toolbar_iv_left.setText(R.string.icon_back);
        main_toolbar_iv_left.setOnClickListener(this);
        toolbar_title.setText(title+" - "+getString(R.string.buy_cloud));
        refresh_btn.setOnClickListener(this);

        web_view = (WebView)findViewById(R.id.web_view);
        web_progress_bar = (ProgressBar)findViewById(R.id.web_progress_bar);

        WebSettings webSettings = web_view.getSettings();
        // JavaScript must be on for the injected javascript: URLs to run and call back into the
        // two bridges.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);

        // The injected scripts call window.local_obj4 and window.local_obj by exactly these names;
        // renaming either breaks the payment chain.
        web_view.addJavascriptInterface(new InJavaScriptLocalObj4(), "local_obj4");
        web_view.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");

        web_view.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                Log.d(TAG, "web page load start");
                //开启检测是否超时
                try{
                    mLoadCheckTimer.cancel();
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Each page gets a new Timer because a cancelled java.util.Timer cannot schedule
                // again.
                mLoadCheckTimer = new Timer();
                // First run comes after 10 s, and the 2 s period never repeats because the task
                // cancels its own timer. The check is posted as event 24579 because the timer
                // thread may not touch the WebView.
                mLoadCheckTimer.schedule(new java.util.TimerTask() {
                    @Override
                    public void run() {
                        mLoadCheckTimer.cancel();
                        EventBus.getDefault().post(EventMsg.NewMsg(24579, ""));
                    }
                }, 10000, 2000);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "web page load finished");
                try {
                    // A finished load disarms the timeout, so a page that loads within 10 s never
                    // triggers 24579.
                    mLoadCheckTimer.cancel();
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Only this page starts the payment chain; its payrid text decides in
                // InJavaScriptLocalObj4 whether the response element gets decoded.
                if(url.contains("pay_3.php?c=")){
                    //读取页面中的支付方式
                    view.loadUrl("javascript:window.local_obj4.showSource(document.getElementById('payrid').innerText);");
                }else if(url.contains("paypal_pay.php?success=false")){
                    //paypal 取消支付
                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                            finish();
                        }
                    }, 200);
                }else if(url.contains("paypal_pay.php?success=true")){
                    //paypal 支付成功
                    TipDialogs.showQuestionDialog(CloudWebViewActivity.this, getString(R.string.tip),
                            getString(R.string.tip_cloud_restart_device),
                            getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int id) {
                                    dialogInterface.dismiss();
                                    Intent i = new Intent(CloudWebViewActivity.this, RebootDeviceActivity.class);
                                    i.putExtra("ARG_GID", GlobalData.current_pay_cloud_gid);
                                    ActivityUtils.startActivity(i);
                                }
                            }, getString(R.string.no));
                    // finish runs right after the dialog is shown, not after the user picks a
                    // button.
                    finish();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "url:"+url);
                curr_url = url;
                // Returning the default result lets the WebView load the URL itself; the override
                // only records it.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        web_view.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hidden at 100, otherwise shown with the current value, so each new load makes
                // the bar visible again.
                if(newProgress == 100){
                    web_progress_bar.setVisibility(View.INVISIBLE);
                }else{
                    web_progress_bar.setVisibility(View.VISIBLE);
                    web_progress_bar.setProgress(newProgress);
                }
            }
        });

        web_view.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        //如果已经发出了微信请求，查询请求支付结果
        if(isWeixinReqSend) {
            wait_spin_view.show();
            tip_wait_pay.setVisibility(View.GONE);
            LTUserClient.getInstance().GetCloudDevicesInfo(GlobalData.current_pay_cloud_gid);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops a pending timeout so its task cannot post 24579 after this activity has
        // unregistered.
        try {
            mLoadCheckTimer.cancel();
        }catch (Exception e){
            e.printStackTrace();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, so timer and JavaScript-bridge threads can post here while these
     * handlers touch views and the WebView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg){
        switch (msg._msg_type){
            //页面加载超时检测
            case 24579:{
                // Progress 100 means the page completed, so only a load still below that is
                // stopped with a retry toast.
                int progress = web_view.getProgress();
                if(progress < 100){
                    Log.d(TAG, "web page load time out");
                    web_view.stopLoading();
                    ToastUtils.showShort(R.string.tip_try_again);
                }
            }
            break;

            //加载新的url
            case 24582:{
                // The body is the URL that InJavaScriptLocalObj posts for paytype 1. It loads in
                // this same WebView, so its paypal_pay.php result pages are handled in
                // onPageFinished.
                String url = (String)msg._msg_body;
                web_view.loadUrl(url);
                GlobalData.refresh_cloud_list_mark = true;
            }
            break;

            //云存储是否到期结果返回
            case 8241:{
                wait_spin_view.hide();
                LTGetCloudInfoResponseParser parser = (LTGetCloudInfoResponseParser)msg._msg_body;

                Log.d(TAG, "single "+parser.re);
                // Counts as paid only when re is "1", the list is non-empty and the first device's
                // status is "1"; only devicesList.get(0) is checked.
                if(parser.re.equals("1")) {
                    if (parser.devicesList.size() > 0) {
                        LTGetCloudInfoResponseParser.CDevice device = parser.devicesList.get(0);
                        if (device.status != null && device.status.equals("1")) {
                            tip_wait_pay.setVisibility(View.GONE);
                            // The dialog cannot be cancelled. Yes opens RebootDeviceActivity for
                            // the stored gid, and both buttons finish the activity.
                            TipDialogs.showQuestionDialog(CloudWebViewActivity.this, getString(R.string.tip),
                                    getString(R.string.tip_cloud_restart_device),
                                    getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int id) {
                                            dialogInterface.dismiss();
                                            Intent i = new Intent(CloudWebViewActivity.this, RebootDeviceActivity.class);
                                            i.putExtra("ARG_GID", GlobalData.current_pay_cloud_gid);
                                            ActivityUtils.startActivity(i);
                                            finish();
                                        }
                                    }, getString(R.string.no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int id) {
                                            dialogInterface.dismiss();
                                            finish();
                                        }
                                    }).setCanCancel(false);
                        }
                    }
                }
                // Runs for every 8241 result, including the paid branch that just hid it, so the
                // waiting tip ends up visible in all cases.
                tip_wait_pay.setVisibility(View.VISIBLE);
                Log.d(TAG, "tip_wait_pay.setVisibility(View.VISIBLE); ");
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.main_toolbar_iv_left:{
                finish();
            }
            break;

            // Manual re-query: hides the tip, shows the spinner, and calls GetCloudDevicesInfo
            // after 2 s; the 8241 case hides the spinner again.
            case R.id.refresh_btn:{
                tip_wait_pay.setVisibility(View.GONE);
                wait_spin_view.show();
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        LTUserClient.getInstance().GetCloudDevicesInfo(GlobalData.current_pay_cloud_gid);
                    }
                }, 2000);
            }
            break;
        }
    }

    /**
     * Receives the response element's text and the pay type from the script that
     * InJavaScriptLocalObj4 injects. It runs off the UI thread, so view changes go through
     * runOnUiThread and the paytype 1 URL goes through EventBus.
     */
    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String encodeWeixinparams, String paytype) {
            // The text is Base64 of RC4-encrypted JSON: Base64-decode it, decrypt with the fixed
            // key, then read it as a string in the platform charset.
            byte[] src = encodeWeixinparams.getBytes();
            byte[] key = new String("RC4_KEY_PLACEHOLDER").getBytes();

            byte[] decodeing = Base64.decode(src);
            byte[] decodeed = RC4Test.RC4(decodeing, new String(key));

            String decode = new String(decodeed);
            Log.i(TAG, "decode:"+decode);

            LTGetCloudPayInfoModel getCloudPayInfoModel = new LTGetCloudPayInfoModel();
            // Page type "2" maps to 0 and "3" to 1; any other value stays 0.
            int paytype_int = 0;
            if(paytype.equals("2")) {
                paytype_int = 0;
            }else if(paytype.equals("3")){
                paytype_int = 1;
            }
            getCloudPayInfoModel.parseJson(decode, paytype_int);
            // Any re other than "1" is only logged and the page stays as it is.
            if(getCloudPayInfoModel.re.equals("1")) {
                if(getCloudPayInfoModel.paytype == 0) {
                    Log.e(TAG, "pay with weixin");
                    GlobalData.refresh_cloud_list_mark = true;
                    GlobalData.weixin_pay_app_id = getCloudPayInfoModel.wxre.appid;
                    new WXPayUtils.WXPayBuilder()
                            .setAppId(getCloudPayInfoModel.wxre.appid)
                            .setPartnerId(getCloudPayInfoModel.wxre.partnerid)
                            .setPrepayId(getCloudPayInfoModel.wxre.prepayid)
                            .setPackageValue(getCloudPayInfoModel.wxre.package_)
                            .setNonceStr(getCloudPayInfoModel.wxre.noncestr)
                            .setTimeStamp(getCloudPayInfoModel.wxre.timestamp)
                            .setSign(getCloudPayInfoModel.wxre.sign)
                            .build().toWXPayNotSign(CloudWebViewActivity.this);
                    // Set after the request call so the next onResume checks whether the payment
                    // went through.
                    isWeixinReqSend = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tip_wait_pay.setVisibility(View.VISIBLE);
                        }
                    });
                }else if(getCloudPayInfoModel.paytype == 1) {
                    Log.e(TAG, "pay with paypal:"+getCloudPayInfoModel.payalUrl);
                    EventBus.getDefault().post(EventMsg.NewMsg(24582, getCloudPayInfoModel.payalUrl));
                }else{
                    Log.e(TAG, "unsupport paytype:"+getCloudPayInfoModel.paytype);
                    Toast.makeText(CloudWebViewActivity.this, R.string.tip_paytype_not_support, Toast.LENGTH_LONG).show();
                }
            }else{
                Log.e(TAG, "parse result:"+getCloudPayInfoModel.re);
            }
        }
    }

    /**
     * Receives the payrid text of a pay_3.php page. For "2" or "3" it injects a script that passes
     * the response text and that value to local_obj; any other value shows a not-supported toast
     * and stops.
     */
    final class InJavaScriptLocalObj4 {
        @JavascriptInterface
        public void showSource(final String html) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Log.d(TAG, "get:"+html);
                    // html goes into the script unquoted, so it appears there as the number
                    // literal 2 or 3.
                    if(html.equals("2")){
                        web_view.loadUrl("javascript:window.local_obj.showSource(document.getElementById('response').innerText, "+html+");");
                    }else if(html.equals("3")){
                        web_view.loadUrl("javascript:window.local_obj.showSource(document.getElementById('response').innerText, "+html+");");
                    }else{
                        Toast.makeText(CloudWebViewActivity.this, R.string.tip_not_support_pay_type, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Shown only for the two supported types, after the decode script has been
                    // queued.
                    Toast.makeText(CloudWebViewActivity.this, R.string.tip_reboot_device_when_pay, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
