/*
 * Collects the old password, a new password and its repeat in three password fields built in code,
 * checks them locally, and sends the change through LTUserClient. Server replies come back as
 * EventMsg objects on the EventBus and are handled in Event on the main thread. onStart requests
 * user info when GlobalData.loginUserInfo is empty, and onClick refuses to submit until that reply
 * has filled it. A successful change closes every activity and opens the login screen with the
 * username and the new password. Replies reach this activity only between the register call in
 * onCreate and the unregister call in onDestroy.
 */
package com.quarotec.androidp2pclientwithlt;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.ext.SjLineEdit;
import com.quarotec.androidp2pclientwithlt.model.LTGetUserInfoResponseModel;
import com.quarotec.androidp2pclientwithlt.model.LTSimpleResultResponseModel;
import com.quarotec.androidp2pclientwithlt.utils.DensityUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.jaeger.library.StatusBarUtil;

import deadline.statebutton.StateButton;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Intent extra key; when it is present, its value fills the old-password field, which is then
	 * hidden and locked so the user types only the new password twice.
	 */
	public static final String ARG_INIT_OLD_PWD = "ARG_INIT_OLD_PWD";

	@BindView(R.id.main_toolbar_iv_left)
	Button main_toolbar_iv_left;

	@BindView(R.id.main_toolbar_iv_right)
	Button main_toolbar_iv_right;

	@BindView(R.id.toolbar_title)
	TextView toolbar_title;

	@BindView(R.id.id_toolbar_normal)
	RelativeLayout toolbar_normal;

	@BindView(R.id.id_container)
	LinearLayout container;

	@BindView(R.id.btn_ok)
	StateButton btn_ok;

	private static final String TAG = "ModifyPasswordActivity";

	Typeface mIconfont;

	ProgressDialog wait_dialog = null;

	SjLineEdit	item0;	//原密码
	/**
	 * New password; its text is also handed to the login screen after a successful change.
	 */
	SjLineEdit	item1;
	/**
	 * Repeat of the new password; it must equal item1 exactly before anything is sent.
	 */
	SjLineEdit	item2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		// Binding must follow setContentView because it looks the annotated views up in the
		// inflated layout; the fields used below would be null otherwise.
		ButterKnife.bind(this);

		StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
		StatusBarUtil.setLightMode(this);

		// Pairs with the unregister in onDestroy; Event receives the user-info and edit-password
		// replies only while registered.
		EventBus.getDefault().register(this);

		// The icon font makes the icon_back string on the toolbar button render as a glyph instead
		// of plain text.
		mIconfont = Typeface.createFromAsset(this.getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
		main_toolbar_iv_left.setTypeface(mIconfont);
		main_toolbar_iv_right.setTypeface(mIconfont);

		// One dialog serves the whole screen: it is shown before each edit request and dismissed
		// when the edit reply arrives.
		wait_dialog = new ProgressDialog(this);
		wait_dialog.setMessage(getString(R.string.tip_waitting));
		
		main_toolbar_iv_left.setText(R.string.icon_back);

		toolbar_title.setText(R.string.modify_pwd);
		
		main_toolbar_iv_left.setOnClickListener(this);
		// Margins are converted from dp to px: 22 dp left and right, 16 dp above the first field
		// and 12 dp above the other two.
		item0 = new SjLineEdit(this).initPasswordInput(R.string.old_pwd, R.drawable.hide_pwd, R.drawable.show_pwd)
				.setMargins(DensityUtils.dp2px(this,22),DensityUtils.dp2px(this,16),DensityUtils.dp2px(this,22),DensityUtils.dp2px(this,0));
		item1 = new SjLineEdit(this).initPasswordInput(R.string.new_password, R.drawable.hide_pwd, R.drawable.show_pwd)
				.setMargins(DensityUtils.dp2px(this,22),DensityUtils.dp2px(this,12),DensityUtils.dp2px(this,22),DensityUtils.dp2px(this,0));
		item2 = new SjLineEdit(this).initPasswordInput(R.string.reinput_new, R.drawable.hide_pwd, R.drawable.show_pwd)
				.setMargins(DensityUtils.dp2px(this,22),DensityUtils.dp2px(this,12),DensityUtils.dp2px(this,22),DensityUtils.dp2px(this,0));

		// The order of addView sets the top-to-bottom order of the three fields.
		container.addView(item0);
		container.addView(item1);
		container.addView(item2);

		//如果有旧密码参数，则隐藏输入框并使用参数
		String pwd = this.getIntent().getStringExtra(ARG_INIT_OLD_PWD);
		// The hidden field still holds the value, so the empty check in onClick passes and the
		// value is sent as the old password.
		if (pwd != null) {
			item0.setVisibility(View.GONE);
			item0.setContent(pwd);
			item0.setContentEditable(false);
		}

		btn_ok.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		
		// A failing dismiss is caught and logged so teardown is not interrupted.
		try {
			wait_dialog.dismiss();
			wait_dialog = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override

	protected void onStart() {
		super.onStart();

		// Fetches only when nothing is cached; the answer arrives as LT_GET_USER_INFO_RESULT and
		// is stored by Event.
		if (GlobalData.loginUserInfo == null) {
			LTUserClient.getInstance().GetUserInfo(GlobalData.loginUserName);
		}
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
			case R.id.btn_ok: {
				// Submission waits until user info is loaded; the click is ignored apart from a
				// log line.
				if (GlobalData.loginUserInfo == null) {
					Log.e("TAG","loginUserInfo == null TODO");
					return;
				}

				// Checks run in field order and stop at the first empty one, so a single click
				// shakes at most one field.
				if (item0.getInputString().equals("")) {
					item0.shake();
					return;
				}

				if (item1.getInputString().equals("")) {
					item1.shake();
					return;
				}

				if (item2.getInputString().equals("")) {
					item2.shake();
					return;
				}

				// The whole new password must be 5 to 20 ASCII letters or digits: "abc12" passes,
				// "abc1" fails on length and "abc_12" fails on the underscore.
				Pattern p;
				p = Pattern
						.compile("^[a-zA-Z\\d]{5,20}$");
				Matcher m = p.matcher(item1.getInputString());

				if (!m.matches()) {
					item1.shake();
					TipDialogs.showNormalInfoDialog(this, getString(R.string.tip), getString(R.string.tip_password_len_err));
					return;
				}

				// Equality is checked after the format check, so a badly formed new password
				// reports the format error even when the repeat also differs.
				if (!item1.getInputString().equals(item2.getInputString())) {
					item2.shake();
					Toast.makeText(this, R.string.new_repeat_pwd_not_same,Toast.LENGTH_SHORT).show();
					return;
				}

				// The dialog stays up until the LT_EDIT_USER_INFO_PWD_RESULT reply reaches Event.
				wait_dialog.show();
				LTUserClient.getInstance().EditUserInfoPwd(item0.getInputString(), item1.getInputString());
			}
			break;
			case R.id.main_toolbar_iv_left:{
				this.finish();
			}
		}
	}

	/**
	 * ThreadMode.MAIN delivers on the UI thread, so dialogs and view changes here are allowed
	 * whatever thread posted the message.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void Event(EventMsg msg){
		switch (msg._msg_type) {
			// get user info result
			case EventMsg.LT_GET_USER_INFO_RESULT:
				try {
					LTGetUserInfoResponseModel getUserInfoResponse = (LTGetUserInfoResponseModel)msg._msg_body;
					// The result code is parsed as an integer, so "1" and "01" both count as
					// success; a non-numeric code or a body of another type throws, is caught, and
					// ends at the same error dialog as a failure.
					if (Integer.parseInt(getUserInfoResponse.getRe()) == 1){
						GlobalData.loginUserInfo = getUserInfoResponse.getUinfo();
						Log.i(TAG, "Get user info success.");
						return;
					} else {
						Log.e(TAG, "Get user info fail.");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Reached on failure or exception; the button closes the screen because the form
				// cannot be submitted without user info.
				TipDialogs.showNormalInfoDialog(ModifyPasswordActivity.this, getString(R.string.error)
						, getString(R.string.tip_loging_err_timeout)
						, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

								ModifyPasswordActivity.this.finish();
							}
						});
				break;

			// edit password result
			case EventMsg.LT_EDIT_USER_INFO_PWD_RESULT:
				try {
					// Dismissed before the body is read, so the wait dialog never stays over a
					// result or error dialog.
					wait_dialog.dismiss();
				}
				catch (Exception e){
					e.printStackTrace();
				}

				try {
					LTSimpleResultResponseModel editUserInfoPwdResponse = (LTSimpleResultResponseModel)msg._msg_body;
					// Here the code is compared as a string: "1" means success, "5" a wrong old
					// password, anything else a general failure.
					if (editUserInfoPwdResponse.getRe().equals("1")) {
						TipDialogs.showNormalInfoDialog(ModifyPasswordActivity.this, getString(R.string.tip), getString(R.string.modify_success), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

								// The login screen gets the username and new password with auto
								// login off; finishAllActivities runs before startActivity so only
								// the login screen remains.
								Intent intent = new Intent(ModifyPasswordActivity.this, LoginActivity.class);
								intent.putExtra("ARG_FROM", ModifyPasswordActivity.class.getName());
								intent.putExtra("ARG_AUTO_LOGIN", false);
								intent.putExtra("ARG_USERNAME", GlobalData.loginUserName);
								intent.putExtra("ARG_PASSWORD", item1.getInputString());
								ActivityUtils.finishAllActivities();
								ActivityUtils.startActivity(intent);
							}
						});
					} else if (editUserInfoPwdResponse.getRe().equals("5")) {
						showErrDialog(getString(R.string.tip_old_pwd_err));
					} else {
						showErrDialog(getString(R.string.modify_fail));
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A cast failure or a null result code is reported as a general failure.
					showErrDialog(getString(R.string.modify_fail));
				}

				break;
		}
	}

	/**
	 * Dismisses the wait dialog one second later from a new thread; an interrupted sleep or a
	 * failing dismiss is only logged.
	 */
	void delayHideWaitDialog()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Thread.sleep(1000);
					wait_dialog.dismiss();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Error dialog whose button only closes itself, leaving the form open for another attempt.
	 */
	void showErrDialog(String msg){
		TipDialogs.showNormalInfoDialog(ModifyPasswordActivity.this, getString(R.string.error), msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}
}
