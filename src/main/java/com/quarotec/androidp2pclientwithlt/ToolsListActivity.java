/*
 * Builds a tools screen: a toolbar whose left button closes the activity, above SettingsItem rows
 * appended in order to add_item_root. Each row is given an integer (1, 2 or 3) through
 * setOnRootClickListener. onRootClick switches on the clicked view's tag with the same three
 * values to start the matching activity. The row given 2 is only added when GlobalData.developMode
 * is set.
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

public class ToolsListActivity extends BaseActivity implements View.OnClickListener, SettingsItem.OnRootClickListener
{
    private static final String TAG = "ToolsListActivity";

    @BindView(R.id.toolbar_title) TextView toolbar_title;
    @BindView(R.id.main_toolbar_iv_left) Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right) Button main_toolbar_iv_right;
    @BindView(R.id.id_add_item_root) LinearLayout add_item_root;

    Typeface mIconfont = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools_list);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);

        // Binding has to follow setContentView, because the @BindView fields are looked up in the
        // inflated layout and stay null until then.
        ButterKnife.bind(this);

        // The typeface is loaded from an asset path in P2PDefines and applied to both toolbar
        // buttons, so the icon_back text set below is drawn in that font.
        mIconfont = Typeface.createFromAsset(this.getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);

        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);

        main_toolbar_iv_left.setText(R.string.icon_back);

        toolbar_title.setText(R.string.tools);

        // Only the left button gets this listener; the right button is styled but never handled in
        // onClick.
        main_toolbar_iv_left.setOnClickListener(this);

        SettingsItem tools_preview_item = new SettingsItem(this)
                .initMine(R.drawable.settings_wifi, getResources().getString(R.string.preview_lan_device), "", true)
                .setRootPaddingTopBottom(10, 10)
                .setLeftIconSize(32, 32)
                .setTextContentSize(16)
                .setDividerBottomHeight(1.5f)
                .setOnRootClickListener(this, 1);
        this.add_item_root.addView(tools_preview_item);

        // Rows appear in the order they are added, so with developMode off the language row sits
        // directly under the preview row.
        if(GlobalData.developMode)
        {
            SettingsItem tools_upgrade_item = new SettingsItem(this)
                    .initMine(R.drawable.device_upgrade, getResources().getString(R.string.upgrade_firmware), "", true)
                    .setRootPaddingTopBottom(10, 10)
                    .setLeftIconSize(32, 32)
                    .setTextContentSize(16)
                    .setDividerBottomHeight(1.5f)
                    .setOnRootClickListener(this, 2);
            this.add_item_root.addView(tools_upgrade_item);
        }

        SettingsItem tools_lang_item = new SettingsItem(this)
                .initMine(R.drawable.settings_language, getString(R.string.language_setting), "", true)
                .setRootPaddingTopBottom(10, 10)
                .setLeftIconSize(32, 32)
                .setTextContentSize(16)
                .setDividerBottomHeight(1.5f)
                .setOnRootClickListener(this, 3);
        this.add_item_root.addView(tools_lang_item);
    }

    @Override
    public void onClick(View v)
    {
        int resid = v.getId();
        // Only the left toolbar button is matched; clicks from any other view fall through and do
        // nothing.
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
        // The cast unboxes the tag, so a null tag throws NullPointerException and a non-Integer
        // tag throws ClassCastException; numbers other than 1 to 3 fall through the switch.
        int tagid = (int)view.getTag();
        switch (tagid)
        {
            case 1:
            {
                ActivityUtils.startActivity(new Intent(ToolsListActivity.this, LanDeviceListActivity.class));
            }
            break;
            case 2:
            {
                ActivityUtils.startActivity(new Intent(ToolsListActivity.this, LanUpgradeActivity.class));
            }
            break;
            case 3:
            {
                ActivityUtils.startActivity(new Intent(ToolsListActivity.this, LangSelectListActivity.class));
            }
            break;
        }
    }
}
