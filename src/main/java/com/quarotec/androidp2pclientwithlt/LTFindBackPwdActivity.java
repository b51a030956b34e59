/*
 * First step of password recovery. It asks for the account; if the field is not empty, it starts
 * LTFindBackPwdPostActivity with the account in ARG_ACCOUNT and closes itself. ButterKnife injects
 * the views, and the toolbar buttons draw their glyphs from an icon font.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.ext.SjLineEdit;
import com.blankj.utilcode.util.ActivityUtils;
import com.jaeger.library.StatusBarUtil;

import deadline.statebutton.StateButton;

public class LTFindBackPwdActivity extends BaseActivity implements View.OnClickListener {

    public final String TAG = "LTFindBackPwdActivity";
    @BindView(R.id.id_toolbar_normal)
    RelativeLayout toolbar_normal;
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;
    @BindView(R.id.btn_next)
    StateButton btn_next;
    @BindView(R.id.id_user_account)
    SjLineEdit m_user_account;


    Typeface mIconfont;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ltfind_back_pwd);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);
        // This must come after setContentView, because binding looks the annotated views up in the
        // inflated layout. Every use of those fields below depends on it.
        ButterKnife.bind(this);
        // Glyph strings such as R.string.icon_back render only with this font. The right button
        // gets the font here but no text or listener.
        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);
        m_user_account.initTextInput(R.string.user_name);
        m_user_account.setContentHint(R.string.phone_number, -1);
        main_toolbar_iv_left.setText(R.string.icon_back);
        main_toolbar_iv_left.setOnClickListener(this);
        btn_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.main_toolbar_iv_left:
                finish();
                break;
            case R.id.btn_next:
            {
                // An empty account shakes the field and keeps the user on this screen. Input made
                // only of spaces still passes this check.
                if(m_user_account.getInputString().equals(""))
                {
                    m_user_account.shake();
                    return;
                }
                Intent intent = new Intent(this,LTFindBackPwdPostActivity.class);
                intent.putExtra(LTFindBackPwdPostActivity.ARG_ACCOUNT,m_user_account.getInputString());
                ActivityUtils.startActivity(intent);
                // Finishing takes this step off the back stack, so Back from the next screen does
                // not return here.
                finish();
            }
                break;
        }
    }
}
