/*
 * Builds the user settings screen on the same activity_tools_list layout as the tools screen. It
 * shows a toolbar with a back button that finishes the activity and three SettingsItem rows
 * appended to add_item_root. The rows are given 1, 2 and 3 through setOnRootClickListener.
 * onRootClick switches on the clicked view's tag with those values to open the password, header
 * image and security question screens. All three rows are always added, with smaller icons and
 * text and a coloured divider compared with the tools list.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.ext.SettingsItem;
import com.blankj.utilcode.util.ActivityUtils;
import com.jaeger.library.StatusBarUtil;

public class UserSettingsListActivity extends BaseActivity implements View.OnClickListener, SettingsItem.OnRootClickListener
{
    private static final String TAG = "ToolsListActivity";

    @BindView(R.id.toolbar_title) TextView toolbar_title;
    @BindView(R.id.main_toolbar_iv_left) Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right) Button main_toolbar_iv_right;
    @BindView(R.id.id_add_item_root) LinearLayout add_item_root;

    Typeface mIconfont = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This layout is what supplies the toolbar_title, toolbar button and id_add_item_root
        // views bound below.
        setContentView(R.layout.activity_tools_list);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);

        // Must run after setContentView; the @BindView fields stay null until then.
        ButterKnife.bind(this);

        mIconfont = Typeface.createFromAsset(this.getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);

        main_toolbar_iv_left.setTypeface(mIconfont);
        // The right button gets the font but no text or listener here.
        main_toolbar_iv_right.setTypeface(mIconfont);

        main_toolbar_iv_left.setText(R.string.icon_back);

        toolbar_title.setText(R.string.user_settings);

        main_toolbar_iv_left.setOnClickListener(this);

        // Rows show in the order added: password (1), header image (2), security question (3).
        SettingsItem tools_preview_item = new SettingsItem(this)
                .initMine(R.drawable.settings_pwd, getResources().getString(R.string.modify_pwd), "", true)
                .setRootPaddingTopBottom(10, 10)
                .setLeftIconSize(24, 24)
                .setTextContentSize(14)
                .setDividerBottomHeight(0.8f)
                .setDividerBottomColor(R.color.white_back_splitter)
                .setOnRootClickListener(this, 1);
        this.add_item_root.addView(tools_preview_item);

        SettingsItem tools_upgrade_item1 = new SettingsItem(this)
                .initMine(R.drawable.setting_picture, getResources().getString(R.string.modify_headimg), "", true)
                .setRootPaddingTopBottom(10, 10)
                .setLeftIconSize(24, 24)
                .setTextContentSize(14)
                .setDividerBottomHeight(0.8f)
                .setDividerBottomColor(R.color.white_back_splitter)
                .setOnRootClickListener(this, 2);
        this.add_item_root.addView(tools_upgrade_item1);

        SettingsItem tools_upgrade_item = new SettingsItem(this)
                .initMine(R.drawable.settings_secure, getResources().getString(R.string.security_setting), "", true)
                .setRootPaddingTopBottom(10, 10)
                .setLeftIconSize(24, 24)
                .setTextContentSize(14)
                .setDividerBottomHeight(0.8f)
                .setDividerBottomColor(R.color.white_back_splitter)
                .setOnRootClickListener(this, 3);
        this.add_item_root.addView(tools_upgrade_item);
    }

    @Override
    public void onClick(View v)
    {
        int resid = v.getId();

        // Only the left toolbar button is handled; any other id does nothing.
        switch (resid)
        {
            case R.id.main_toolbar_iv_left:
            {
                finish();
            }
            break;
        }
    }

    @Override
    public void onRootClick(View view)
    {
        // Unboxing the tag throws on a null or non-Integer tag; values other than 1 to 3 fall
        // through silently.
        int tagid = (int)view.getTag();
        switch (tagid)
        {
            case 1:
            {
                ActivityUtils.startActivity(new Intent(UserSettingsListActivity.this, ModifyPasswordActivity.class));
            }
            break;
            case 2:
            {
                ActivityUtils.startActivity(new Intent(UserSettingsListActivity.this, ModifyUserHeaderImgActivity.class));
            }
            break;
            case 3:
            {
                ActivityUtils.startActivity(new Intent(UserSettingsListActivity.this, ModifySecurityQuestionActivity.class));
            }
            break;
        }
    }
}
