/*
 * Shows the installed version name and drives the online update flow through the shared
 * OnlineUpgrader instance. onCreate binds the views and fills the toolbar. It registers
 * mUpgradeListener on the upgrader, then draws the button and info text from the current status.
 * Later status changes come back through that listener, are posted to the UI thread, and rerun
 * updateBtn and then updateUI, which swaps the button's click handler by status. onDestroy removes
 * the listener.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.upgradeimpl.OnlineUpgrader;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jaeger.library.StatusBarUtil;

import deadline.statebutton.StateButton;

import java.io.File;

public class UpgradeActivity extends BaseActivity implements View.OnClickListener{
	private final static String TAG = "UpgradeActivity";

	@BindView(R.id.btn_upgrade)
	StateButton btn_upgrade;

	@BindView(R.id.tv_curr_version)
	TextView tv_curr_version;

	@BindView(R.id.tv_upgrade_info)
	TextView tv_upgrade_info;

	@BindView(R.id.main_toolbar_iv_left)
	Button main_toolbar_iv_left;

	@BindView(R.id.iv_right)
	Button main_toolbar_iv_right;

	@BindView(R.id.tv_toolbar_title)
	TextView toolbar_title;

	@BindView(R.id.toolbar_normal)
	RelativeLayout toolbar_normal;

	Typeface mIconfont;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upgrade);

		StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
		StatusBarUtil.setLightMode(this);

		// Binding must follow setContentView so the @BindView fields resolve; every view access
		// below depends on it.
		ButterKnife.bind(this);

		// The icon font makes the icon_back string render as a glyph on the toolbar buttons.
		mIconfont = Typeface.createFromAsset(this.getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
		main_toolbar_iv_left.setTypeface(mIconfont);
		main_toolbar_iv_right.setTypeface(mIconfont);
		main_toolbar_iv_left.setText(R.string.icon_back);
		main_toolbar_iv_left.setOnClickListener(this);
		toolbar_title.setText(R.string.version);

		// If the package lookup throws, the stack trace is printed and the version label keeps its
		// layout text.
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			String version = info.versionName;
			tv_curr_version.setText(getString(R.string.curr_version) + " " + version);
		} catch (Exception e) {
			e.printStackTrace();
		}

		OnlineUpgrader.getInstance().setListener(mUpgradeListener);
		// Same order as the listener uses: button state first, then the info text and click
		// handler.
		updateBtn(OnlineUpgrader.getInstance().getStatus());

		updateUI();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the singleton's reference stops callbacks into this finished activity.
		OnlineUpgrader.getInstance().setListener(null);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.main_toolbar_iv_left) {
			finish();
		}
	}

	/**
	 * DOWNLOADING, PRE_INSTALL and PAUSE match no branch, so the text and click handler set
	 * earlier stay in place.
	 */
	void updateUI() {
		if(OnlineUpgrader.getInstance().getStatus() == OnlineUpgrader.STATUS_NEW_VER){
			Log.d(UpgradeActivity.TAG, "Beta.getUpgradeInfo() != null");
			String cnNewVerInfo;
			// release notes are stored as "<lang 1>----<other lang>"
			String[] newVerInfos = OnlineUpgrader.getInstance().mNewVerInfo.split("----");
			try{
				// A GetPlang() value of 1 picks the first segment and any other value picks the
				// second; notes without the separator split into one element, index 1 throws, and
				// the notes show empty.
				if(LTUserClient.GetPlang() == 1){
					cnNewVerInfo = newVerInfos[0];
				}else{
					cnNewVerInfo = newVerInfos[1];
				}
			}catch (Exception e){
				e.printStackTrace();
				cnNewVerInfo = "";
			}
			// The size uses integer division, so 5,500,000 bytes shows as 5 M.
			tv_upgrade_info.setText(getString(R.string.new_version) + " " + OnlineUpgrader.getInstance().mNewVerName  + "\n"+
					getString(R.string.file_size) + " " + OnlineUpgrader.getInstance().mNewVErSize/1024/1024 + " M" + "\n"+
					getString(R.string.new_feature) + "\n"+ cnNewVerInfo + "\n");

			// This handler stays attached after the status moves on, so a tap in PRE_INSTALL (11)
			// or PAUSE (12) starts the download again, while READY (0) is excluded.
			this.btn_upgrade.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(OnlineUpgrader.getInstance().getStatus() >= OnlineUpgrader.STATUS_NEW_VER){
						Log.i(TAG, "getStatus:"+OnlineUpgrader.getInstance().getStatus());
						// The button switches to downloading at once, before the upgrader reports
						// any download status.
						updateBtn(OnlineUpgrader.STATUS_DOWNLOADING);
						OnlineUpgrader.getInstance().startUpgrade();
						ToastUtils.showShort(R.string.download_backround_tip);
					}
				}
			});
		} else if(OnlineUpgrader.getInstance().getStatus() == OnlineUpgrader.STATUS_NO_NEW_VER){
			tv_upgrade_info.setText(R.string.tip_no_new_version);
		}
		else if(OnlineUpgrader.getInstance().getStatus() == OnlineUpgrader.STATUS_READY){
			this.btn_upgrade.setVisibility(View.VISIBLE);
			this.btn_upgrade.setText(R.string.check_update);
			this.btn_upgrade.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button stays disabled until the check result re-renders it through the
					// listener.
					btn_upgrade.setEnabled(false);
					btn_upgrade.setText(R.string.check_update_now);
					OnlineUpgrader.getInstance().checkUpdate();
				}
			});
		}
	}

	/**
	 * The callbacks may arrive off the main thread, so view changes are posted with runOnUiThread.
	 */
	OnlineUpgrader.OnlineUpgraderListener mUpgradeListener = new OnlineUpgrader.OnlineUpgraderListener() {
		@Override
		public  void OnUpgradeStatus(int status){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateBtn(status);
					updateUI();
				}
			});
		}

		@Override
		public void OnDownloadCompleted(File file){
			// Hands the saved file straight to the installer, with no hop to the UI thread.
			AppUtils.installApp(file);
		}

		@Override
		public void OnDownloadFail(){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtils.showShort(R.string.tip_download_fail);
				}
			});
		}
	};

	/**
	 * Any status not listed keeps the button's current text and enabled state.
	 */
	public void updateBtn(int status) {
		if(status == OnlineUpgrader.STATUS_NO_NEW_VER) {
			this.btn_upgrade.setVisibility(View.GONE);
			return;
		}else {
			this.btn_upgrade.setVisibility(View.VISIBLE);

			switch (status) {
				case OnlineUpgrader.STATUS_NEW_VER:
					this.btn_upgrade.setEnabled(true);
					this.btn_upgrade.setText(R.string.begin_download);
					break;
				case OnlineUpgrader.STATUS_DOWNLOADING:
					this.btn_upgrade.setEnabled(false);
					this.btn_upgrade.setText(R.string.downloading);
					break;
				case OnlineUpgrader.STATUS_PRE_INSTALL:
					this.btn_upgrade.setEnabled(true);
					this.btn_upgrade.setText(getString(R.string.install));
					break;
				case OnlineUpgrader.STATUS_PAUSE:
					this.btn_upgrade.setEnabled(true);
					this.btn_upgrade.setText(R.string.begin_download);
					break;
                case OnlineUpgrader.STATUS_READY:
                    this.btn_upgrade.setEnabled(true);
                    this.btn_upgrade.setText(getString(R.string.check_update));
                    break;
			}
		}
	}
}
