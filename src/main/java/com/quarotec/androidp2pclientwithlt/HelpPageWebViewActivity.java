/*
 * Shows a web page inside the app under a toolbar with back and close icon buttons, loading either
 * the URL passed in the intent or the bundled help page. onCreate reads the intent extras, wires
 * the WebView clients, loads the home URL and may show a startup tip dialog. The chrome client
 * records the last fully loaded URL in curr_url. The toolbar back button and the hardware back key
 * both compare that URL with home_url to choose between closing the activity and stepping back in
 * WebView history. The activity stays registered with EventBus from onCreate until onDestroy.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaeger.library.StatusBarUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HelpPageWebViewActivity extends BaseActivity
implements View.OnClickListener
{
	/**
	 * Intent extra keys: ARG_URL is the page to open (when it is absent, the bundled help page
	 * opens), ARG_TITLE is the toolbar text, and ARG_STARTUP_TIP is an optional message shown in a
	 * dialog right after the first load is requested.
	 */
	public static final String ARG_URL = "ARG_URL";
	public static final String ARG_TITLE = "ARG_TITLE";
	public static final String ARG_STARTUP_TIP = "ARG_STARTUP_TIP";
	/**
	 * home_url is set once in onCreate. curr_url holds the URL of the last page that reached 100%
	 * progress and stays empty until then, so before any page finishes, the back checks fall
	 * through to canGoBack.
	 */
	String home_url = "";
	String curr_url = "";
	String mGid;
	WebView web_view;
	ProgressBar web_progress_bar;
	Typeface mIconfont;
	private static final String TAG = "CloudWebViewActivity";
	//
	@BindView(R.id.id_toolbar_normal)
	RelativeLayout toolbar_normal;
	@BindView(R.id.main_toolbar_iv_left)
	Button main_toolbar_iv_left;
	@BindView(R.id.main_toolbar_iv_right)
	Button main_toolbar_iv_right;
	@BindView(R.id.toolbar_title)
	TextView toolbar_title;
	//
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registering here and unregistering in onDestroy keeps the pair balanced over the
		// activity's life; EventBus needs the @Subscribe method Event below for this call to
		// succeed.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_cloud_web_view);
		StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
		StatusBarUtil.setLightMode(this);
		// Binding must follow setContentView, because the generated binding looks up the toolbar
		// views in the window's decor view and throws if one is missing.
		ButterKnife.bind(this);
		//
		mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
		//获取传递参数
		Intent intent = getIntent();
		String url = intent.getStringExtra(ARG_URL);
		String title = intent.getStringExtra(ARG_TITLE);
		GlobalData.current_pay_cloud_gid		= mGid;
		//
		//初始化Title
		main_toolbar_iv_left.setTypeface(mIconfont);
		main_toolbar_iv_right.setTypeface(mIconfont);
		main_toolbar_iv_left.setText(getString(R.string.icon_back));
		main_toolbar_iv_right.setText(getString(R.string.icon_close));
		main_toolbar_iv_left.setOnClickListener(this);
		main_toolbar_iv_right.setOnClickListener(this);
		// A missing title becomes empty text; it is overwritten again further down when no URL was
		// passed.
		toolbar_title.setText(title==null?"":title);
		//
		web_view = (WebView)findViewById(R.id.web_view);
		web_progress_bar = (ProgressBar)findViewById(R.id.web_progress_bar);

		WebSettings webSettings = web_view.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDomStorageEnabled(true);
		web_view.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
				Log.d(TAG, "web page load start");
			}
			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				Log.d(TAG, "web page load finished");
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Log.d(TAG, "url:" + url);
				// Only the four listed schemes are diverted: each is handed to whatever installed
				// app handles ACTION_VIEW for that URI, and returning true stops the WebView from
				// loading it. If no app can take the intent, startActivity throws, the catch
				// returns false and the WebView handles the URL itself. Every other URL gets the
				// default handling and loads in place.
				if( url != null )
				{
					try
					{
						if (url.startsWith("weixin://")
								|| url.startsWith("alipays://")
								|| url.startsWith("mailto:")
								|| url.startsWith("tel:"))
						{
							//支付宝、微信、邮件、电话等链接交给系统处理
							Intent pay_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(pay_intent);
							return true;
						}
					} catch (Exception e)
					{
						return false;
					}
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		web_view.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				// At 100 the bar is hidden and the page's URL is recorded as current; any lower
				// value shows the bar set to that value, so 40 shows it at 40.
				if (newProgress == 100)
				{
					//网页加载完成
					web_progress_bar.setVisibility(View.INVISIBLE);
					curr_url = view.getUrl();
				} else
				{
					//加载中
					web_progress_bar.setVisibility(View.VISIBLE);
					web_progress_bar.setProgress(newProgress);
				}
			}

		});
		// Without ARG_URL, the bundled asset index page becomes the home page, and the toolbar
		// title is replaced with the help title whatever ARG_TITLE held.
		if( url == null )
		{
			home_url = "file:///android_asset/HelpHtml/index.html";
			toolbar_title.setText(R.string.help_page);
		}else
		{
			home_url = url;
		}
		web_view.loadUrl(home_url);
		//启动时提示
		String startup_tip = intent.getStringExtra(ARG_STARTUP_TIP);
		// The dialog appears only for a non-null, non-empty tip; its click listener does nothing,
		// so closing it is left to TipDialogs.
		if( !TextUtils.isEmpty(startup_tip) ) {
			TipDialogs.showNormalInfoDialog(HelpPageWebViewActivity.this,
					getString(R.string.tip),
					startup_tip,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void Event(EventMsg eventMsg)
	{
		int type = eventMsg._msg_type;
	}
	@Override
	public void onClick(View v)
	{
		switch( v.getId() )
		{
			case R.id.main_toolbar_iv_left:
			{
				// At the home page, or with no history to step back through, the activity closes;
				// elsewhere it steps back in WebView history.
				if( curr_url.equals( home_url ) || !web_view.canGoBack() ) {
					finish();
				} else
				{
					web_view.goBack();
				}
			}
			break;
			// The close button always finishes, however deep the WebView history is.
			case R.id.main_toolbar_iv_right:
			{
				finish();
			}
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// Mirrors the toolbar back button. Returning true consumes the key, so the default back
		// handling, which would finish the activity at once, never runs; other keys go to the base
		// class.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if( curr_url.equals( home_url ) || !web_view.canGoBack() ) {
				finish();
			}else
			{
				web_view.goBack();
			}
			return true;
		}
		//
		return super.onKeyDown(keyCode, event);
	}
}
