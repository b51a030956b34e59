/*
 * Shows the first registration step: the user enters a phone number or an email address, picks a
 * country and taps next. Input containing "@" is checked against an email pattern and, if it
 * matches, sent with registration type 1 to LTRegisterPageActivity. Any other input is checked
 * against a phone pattern and sent with the selected country code to LTPhoneAuthCodeInputActivity.
 * The phone path is rate-limited through a static timestamp shared by every instance in the
 * process, and each successful path finishes this screen after starting the next one.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.ext.RegexpEditText;
import com.blankj.utilcode.util.ActivityUtils;
import com.hbb20.CountryCodePicker;
import com.jaeger.library.StatusBarUtil;

import deadline.statebutton.StateButton;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LTRegisterTypeSelectActivity extends BaseActivity implements View.OnClickListener {
    public final String TAG = "LTRegisterTypeSelectActivity";

    @BindView(R.id.id_toolbar_normal)
    RelativeLayout toolbar_normal;

    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;

    @BindView(R.id.id_country_code_picker)
    CountryCodePicker country_code_picker;
    @BindView(R.id.id_et_phone_or_mail)
    RegexpEditText et_phone_or_mail;

    @BindView(R.id.btn_next)
    StateButton btn_next;

    Typeface mIconfont;
    /**
     * Time of the last accepted phone submission, in epoch milliseconds. Because it starts at 0,
     * the first phone submission is never delayed, and the email path neither reads nor updates
     * it.
     */
    static long pre_reg_time = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ltregister_type_select);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);

        // Binding has to follow setContentView, and the bound buttons are used right after it.
        ButterKnife.bind(this);

        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);

        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);
        main_toolbar_iv_left.setText(R.string.icon_back);

        country_code_picker.setDefaultCountryUsingNameCode("cn");

        // Only an exact match with zh_CN selects Chinese country names. Other Chinese locales,
        // such as zh_TW, fall back to English.
        if (Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)) {
            country_code_picker.changeDefaultLanguage(CountryCodePicker.Language.CHINESE_SIMPLIFIED);
        } else {
            country_code_picker.changeDefaultLanguage(CountryCodePicker.Language.ENGLISH);
        }

        // Only the back button and next are wired to onClick, so the switch handles just these two
        // ids.
        main_toolbar_iv_left.setOnClickListener(this);
        btn_next.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_toolbar_iv_left:
                finish();
                break;
            case R.id.btn_next:
                // Trimmed so that leading or trailing spaces don't make either pattern fail. An
                // empty field has no "@" and fails the phone pattern.
                String mobile = et_phone_or_mail.getText().toString().trim();
                //邮箱注册
                if (mobile.contains("@")) {
                    // Requires a local part of at least two letters or digits, optionally joined
                    // by single '-', '|' or '.' characters. After the "@" come one or more domain
                    // labels and a final label of two or more letters.
                    Pattern pattern = Pattern.compile("^[a-z0-9A-Z](?:[-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
                    Matcher matcher = pattern.matcher(mobile);
                    if (matcher.matches()) {
                        Intent intent = new Intent(LTRegisterTypeSelectActivity.this, LTRegisterPageActivity.class);
                        intent.putExtra("arg_reg_type", 1);
                        intent.putExtra("arg_phone_or_email", mobile);
                        ActivityUtils.startActivity(intent);
                        finish();
                    } else {
                        TipDialogs.showNormalInfoDialog(LTRegisterTypeSelectActivity.this, getString(R.string.warn), getString(R.string.wrong_number_or_email));
                    }
                } else {
                    // Accepts an optional leading '+' followed only by digits, dots and hyphens,
                    // so "+86-138" passes while any space or letter is rejected.
                    Pattern pattern = Pattern.compile("[\\+]?[0-9.-]+");
                    Matcher matcher = pattern.matcher(mobile);
                    if (!matcher.matches()) {
                        TipDialogs.showNormalInfoDialog(LTRegisterTypeSelectActivity.this, getString(R.string.warn), getString(R.string.wrong_number_or_email));
                    } else {
                        long current_reg_time = System.currentTimeMillis();
                        // Within 40 s of the last accepted phone submission, the wait dialog
                        // appears instead. For example, 12,500 ms later it shows 40 - 12500/1000 =
                        // 28 seconds, because integer division drops the fraction.
                        if (current_reg_time - pre_reg_time < 40000) {
                            showWaitTimeDialog(40 - (current_reg_time - pre_reg_time) / 1000);
                            return;
                        }
                        // Recorded only once the throttle check has passed, so rejected or
                        // throttled taps don't extend the wait.
                        pre_reg_time = current_reg_time;
                        Log.i("code", country_code_picker.getSelectedCountryCode());
                        Intent intent = new Intent(LTRegisterTypeSelectActivity.this, LTPhoneAuthCodeInputActivity.class);
                        intent.putExtra("arg_country", country_code_picker.getSelectedCountryCode());
                        intent.putExtra("arg_phone_number", mobile);
                        ActivityUtils.startActivity(intent);
                        //自毁
                        finish();
                    }
                }
        }
    }

    /**
     * Builds the message as prefix, seconds and suffix separated by spaces. The OK button has no
     * listener, so tapping it only dismisses the dialog.
     */
    private void showWaitTimeDialog(long seconds) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.warn)); //设置标题
        builder.setMessage(getResources().getString(R.string.tip_wait_register_duration_prefix) + " " + seconds + " " + getResources().getString(R.string.tip_wait_register_duration_suffix)); //设置内容
        builder.setPositiveButton(getString(R.string.ok), null);
        builder.show(); //显示对话框
    }
}
