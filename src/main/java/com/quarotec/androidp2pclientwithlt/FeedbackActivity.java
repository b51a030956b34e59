/*
 * Collects free-text feedback and e-mails it on a worker thread. onCreate binds the views,
 * registers for bus events and configures the mail sender once. A submit click checks the text,
 * shows a waiting dialog and starts emailRunnable. The runnable posts SEND_FEEDBACK_EMAIL with
 * true or false. Event then runs on the main thread: it dismisses the dialog, reports the outcome
 * and restores the button label. Events arrive only between registration in onCreate and
 * unregistration in onDestroy.
 */
package com.quarotec.androidp2pclientwithlt;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.utils.OhMyEmail;
import com.jaeger.library.StatusBarUtil;

import deadline.statebutton.StateButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "FeedbackActivity";

    /**
     * The binding class assigns these fields directly during ButterKnife.bind, which is why they
     * cannot be private.
     */
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.id_toolbar_normal)
    RelativeLayout toolbar_normal;

    @BindView(R.id.btn_submit_feedback)
    StateButton btn_submit_feedback;
    @BindView(R.id.et_input_content)
    EditText et_input_content;

    /**
     * The icon font is loaded from assets, so the toolbar buttons render icon strings such as
     * icon_back as glyphs.
     */
    Typeface mIconfont;
    Thread mSendThread = null;
    ProgressDialog wait_dialog = null;

    /**
     * These values are kept Base64-encoded and are decoded only at the point of use, in onCreate
     * and in emailRunnable.
     */
    private String mSndEmailName = "MjczNjQwMjM0N0BxcS5jb20=";
    private String mSndEmailPwd = "cWp1am9rYWRwbnRwZGhiZg==";
    private String mRecvEmailName = "MjczNjQwMjM0N0BxcS5jb20=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ButterKnife.bind(this);
        // Registration must happen before a send can finish; otherwise the runnable's result event
        // would have no receiver.
        EventBus.getDefault().register(this);

        StatusBarUtil.setColor(FeedbackActivity.this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(FeedbackActivity.this);
        StatusBarUtil.hideFakeStatusBarView(FeedbackActivity.this);

        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);
        main_toolbar_iv_left.setText(R.string.icon_back);
        toolbar_title.setText(R.string.bug_report);
        main_toolbar_iv_left.setOnClickListener(this);

        btn_submit_feedback.setOnClickListener(this);

        // A failure while decoding or configuring is only printed. The screen still opens
        // normally.
        try {
            // Sender mailbox credentials are stored Base64-encoded
            String e_name = new String(Base64.decode(mSndEmailName.getBytes(), Base64.DEFAULT));
            String e_pwd = new String(Base64.decode(mSndEmailPwd.getBytes(), Base64.DEFAULT));
            Log.d(TAG, "e_name:" + e_name);
            OhMyEmail.config(OhMyEmail.SMTP_QQ(true), e_name, e_pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A single dialog is created here and reused for every submission.
        wait_dialog = new ProgressDialog(this);
        wait_dialog.setMessage(getString(R.string.tip_waitting));
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed if it is still showing, so its window is not left attached to
        // the destroyed activity.
        if (wait_dialog != null && wait_dialog.isShowing()) {
            wait_dialog.dismiss();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_toolbar_iv_left:
                finish();
                break;
            case R.id.btn_submit_feedback:
                // The check only requires an '@' anywhere in the text. "crash on start, me@x"
                // passes, while "crash on start" gets the tip dialog and nothing is sent.
                String content = et_input_content.getText().toString();
                // Feedback must contain a contact e-mail address
                if (!content.contains("@")) {
                    TipDialogs.showNormalInfoDialog(FeedbackActivity.this, getString(R.string.tip), getString(R.string.tip_feedback_with_email));
                } else {
                    wait_dialog.show();
                    btn_submit_feedback.setText(R.string.submitting);
                    // Sending runs off the main thread because Android rejects network I/O on the
                    // UI thread.
                    mSendThread = new Thread(new emailRunnable(content));
                    mSendThread.start();
                }

                break;
            default:
        }
    }

    /**
     * MAIN mode delivers the worker thread's post on the UI thread, so the views and dialogs can
     * be touched here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(final EventMsg msg) {
        switch (msg._msg_type) {
            case EventMsg.SEND_FEEDBACK_EMAIL: {
                // The dismiss is guarded so that a failure here does not stop the result dialog
                // from showing.
                try {
                    wait_dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The body is the Boolean that emailRunnable posts; it is auto-unboxed here.
                boolean ret = (boolean) msg._msg_body;
                // On success, the dialog cannot be cancelled and its button closes the screen. On
                // failure, the screen stays open with the text kept so the user can retry.
                if(ret)
                    TipDialogs.showNormalInfoDialog(FeedbackActivity.this, getString(R.string.tip), getString(R.string.tip_feed_success), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setCanCancel(false);
                else
                    TipDialogs.showNormalInfoDialog(FeedbackActivity.this, getString(R.string.tip), getString(R.string.tip_feedback_send_fail));
                // The button label goes back to submit for either outcome.
                btn_submit_feedback.setText(R.string.submit);
            }
            break;
            default:
                break;
        }
    }

    /**
     * This is an inner class, so it uses the activity's package manager and recipient field
     * directly.
     */
    private class emailRunnable implements Runnable {
        String mText = "";

        emailRunnable(String _mText) {
            mText = _mText;
        }

        @Override
        public void run() {
            Log.d(TAG, "begin send feed back email!");
            // If the package lookup fails, the version stays empty and the sender name is still
            // built.
            String mVersionName = "";
            try {
                PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
                mVersionName = pi.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any exception from building or sending the mail becomes a false result. Exactly one
            // result event is posted per run.
            try {
                OhMyEmail.subject("<Feedback>Android AC18")
                        .from("AC18 Android client " + mVersionName)
                        .to(new String(Base64.decode(mRecvEmailName.getBytes(), Base64.DEFAULT)))
                        .text(mText)
                        .send();
                EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.SEND_FEEDBACK_EMAIL, true));
            } catch (Exception e) {
                EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.SEND_FEEDBACK_EMAIL, false));
                e.printStackTrace();
            }
            Log.d(TAG, "end send feed back email!");
        }
    }
}
