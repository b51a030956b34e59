/*
 * Lets the user replace the security question and its answer. The three SjLineEdit fields come
 * from the layout through binding and get icon-font labels in onCreate. Pressing confirm checks
 * that all three are filled and that the first matches GlobalData.loginPassword, then sends the
 * new question and answer through LTUserClient. The reply arrives as
 * LT_EDIT_USER_INFO_SECURITY_RESULT on the main thread through EventBus, and Event shows the
 * outcome and closes the wait dialog. Replies are handled only between the register call in
 * onCreate and the unregister call in onDestroy.
 */
package com.quarotec.androidp2pclientwithlt;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.ext.SjLineEdit;
import com.quarotec.androidp2pclientwithlt.model.LTSimpleResultResponseModel;
import com.jaeger.library.StatusBarUtil;

import deadline.statebutton.StateButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ModifySecurityQuestionActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Tag for the success and failure log lines in Event.
	 */
	public static final String TAG = "ModifySecurityQues";

	@BindView(R.id.main_toolbar_iv_left)
	Button main_toolbar_iv_left;

	@BindView(R.id.main_toolbar_iv_right)
	Button main_toolbar_iv_right;

	@BindView(R.id.toolbar_title)
	TextView toolbar_title;

	@BindView(R.id.id_toolbar_normal)
	RelativeLayout toolbar_normal;

	@BindView(R.id.btn_change_confirm)
	StateButton	btn_change_confirm;

	Typeface mIconfont;

	ProgressDialog wait_dialog = null;

	@BindView(R.id.old_question_show)
	TextView old_question_show;

	/**
	 * Masked input that is compared with the login password before sending; its text is not itself
	 * sent.
	 */
	@BindView(R.id.oldAnswerEdit)
	SjLineEdit mOldAnswerEdit;

	@BindView(R.id.newQuestionEdit)
	SjLineEdit mNewQuestionEdit;

	@BindView(R.id.newAnswerEdit)
	SjLineEdit mNewAnswerEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_security_question);
		// Binding must follow setContentView; unlike the password screen, the input fields here
		// come from the layout.
		ButterKnife.bind(this);

		StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
		StatusBarUtil.setLightMode(this);

		// Pairs with the unregister in onDestroy so replies stop once the screen is gone.
		EventBus.getDefault().register(this);

		mIconfont = Typeface.createFromAsset(this.getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
		main_toolbar_iv_left.setTypeface(mIconfont);
		main_toolbar_iv_right.setTypeface(mIconfont);

		main_toolbar_iv_left.setText(R.string.icon_back);

		toolbar_title.setText(R.string.security_setting);

		main_toolbar_iv_left.setOnClickListener(this);
		btn_change_confirm.setOnClickListener(this);

		wait_dialog = new ProgressDialog(this);
		wait_dialog.setMessage(getString(R.string.tip_waitting));

		// The left label is an icon string, so the icon font, a 26 size and the icon colour are
		// applied after init to render it as a glyph.
		mOldAnswerEdit.initPasswordInput(R.string.icon_answer1, R.drawable.hide_pwd, R.drawable.show_pwd);
		mOldAnswerEdit.getLeftTextView().setTypeface(mIconfont);
		mOldAnswerEdit.getLeftTextView().setTextSize(26);
		mOldAnswerEdit.getLeftTextView().setTextColor(getResources().getColor(R.color.modify_pwd_icon));

		mNewQuestionEdit.initTextInput(R.string.icon_question1).setContentHint(R.string.input_question, -1);
		mNewQuestionEdit.getLeftTextView().setTypeface(mIconfont);
		mNewQuestionEdit.getLeftTextView().setTextSize(26);
		mNewQuestionEdit.getLeftTextView().setTextColor(getResources().getColor(R.color.modify_pwd_icon));
		// Question and answer are each capped at 32 characters.
		mNewQuestionEdit.setMaxInputLen(32);

		mNewAnswerEdit.initTextInput(R.string.icon_answer1).setContentHint(R.string.input_answer, -1);
		mNewAnswerEdit.getLeftTextView().setTypeface(mIconfont);
		mNewAnswerEdit.getLeftTextView().setTextSize(26);
		mNewAnswerEdit.getLeftTextView().setTextColor(getResources().getColor(R.color.modify_pwd_icon));
		mNewAnswerEdit.setMaxInputLen(32);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		
		// A failing dismiss is caught and logged so teardown continues.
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
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_change_confirm:
				// Checks run in field order and stop at the first empty field, which alone shakes.
				if (mOldAnswerEdit.getInputString().length() == 0) {
					mOldAnswerEdit.shake();
					return;
				}
				
				if (mNewQuestionEdit.getInputString().length() == 0) {
					mNewQuestionEdit.shake();
					return;
				}
				
				if (mNewAnswerEdit.getInputString().length() == 0) {
					mNewAnswerEdit.shake();
					return;
				}
				
				// Exact, case-sensitive local comparison; if GlobalData.loginPassword is null,
				// equals returns false and the mismatch dialog is shown, so no request is sent.
				if (!mOldAnswerEdit.getInputString().equals(GlobalData.loginPassword)) {
					TipDialogs.showNormalInfoDialog(ModifySecurityQuestionActivity.this, getString(R.string.error), "password not correct.");
					return;
				}
				
				// The dialog stays up until Event handles the reply.
				wait_dialog.show();
				LTUserClient.getInstance().EditUserInfoSecurity(mNewQuestionEdit.getInputString(), mNewAnswerEdit.getInputString());
				break;
			case R.id.main_toolbar_iv_left:
				finish();
				break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void Event(EventMsg msg){
		switch (msg._msg_type) {
			// edit security question result
			case EventMsg.LT_EDIT_USER_INFO_SECURITY_RESULT:
				try {
					LTSimpleResultResponseModel editUserInfoSecurityResponse = (LTSimpleResultResponseModel)msg._msg_body;
					// Only "1" counts as success, and its dialog button closes the screen; any
					// other code shows a failure and keeps the form open.
					if (editUserInfoSecurityResponse.getRe().equals("1")) {
						Log.d(TAG, "modify success");
						TipDialogs.showNormalInfoDialog(ModifySecurityQuestionActivity.this, getString(R.string.tip), getString(R.string.modify_success), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

								ModifySecurityQuestionActivity.this.finish();
							}
						});
					} else {
						TipDialogs.showNormalInfoDialog(ModifySecurityQuestionActivity.this, getString(R.string.tip), getString(R.string.modify_fail));
						Log.d(TAG, "modify fail");
					}
				} catch (Exception e) {
					// A body of another type or a null result code lands here and shows "timeout".
					TipDialogs.showNormalInfoDialog(ModifySecurityQuestionActivity.this, getString(R.string.tip), "timeout");
					e.printStackTrace();
				}

				// Runs after every branch above, since each throw is caught, so the wait dialog
				// closes whatever the reply held.
				try {
					wait_dialog.dismiss();
				}
				catch (Exception e){
					e.printStackTrace();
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
}
