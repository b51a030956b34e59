package com.quarotec.androidp2pclientwithlt.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quarotec.androidp2pclientwithlt.R;

/**
 * A settings row: left icon, title, right text, right icon (an arrow unless replaced) and a
 * bottom divider. Like SjLineEdit, the constructors inflate nothing: call initMine first, then
 * chain the setters. Sizes are in dp, text sizes in sp, margins in px.
 */
public class SettingsItem extends RelativeLayout {
    LinearLayout mRootView;
    ImageView iv_left_icon;
    TextView tv_text_content;
    TextView tv_right_text;
    ImageView iv_right_icon;
    View divider_bottom;

    public SettingsItem(Context context) {
        super(context);
    }

    public SettingsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsItem initMine(int leftIconRes, String title, String rightText, boolean showArrow) {
        if (mRootView == null) {
            LayoutInflater.from(getContext()).inflate(R.layout.layout_settings_item, this, true);
            mRootView = findViewById(R.id.settings_item_root);
            iv_left_icon = findViewById(R.id.settings_item_left_icon);
            tv_text_content = findViewById(R.id.settings_item_title);
            tv_right_text = findViewById(R.id.settings_item_right_text);
            iv_right_icon = findViewById(R.id.settings_item_right_icon);
            divider_bottom = findViewById(R.id.settings_item_divider);
        }
        setLeftIcon(leftIconRes);
        tv_text_content.setText(title);
        tv_right_text.setText(rightText);
        showArrow(showArrow);
        return this;
    }

    public SettingsItem setRootPaddingTopBottom(int dpTop, int dpBottom) {
        mRootView.setPadding(mRootView.getPaddingLeft(), dp(dpTop), mRootView.getPaddingRight(), dp(dpBottom));
        return this;
    }

    public SettingsItem setLeftIconSize(int dpWidth, int dpHeight) {
        setSize(iv_left_icon, dpWidth, dpHeight);
        return this;
    }

    public SettingsItem setRightIconSize(int dpWidth, int dpHeight) {
        setSize(iv_right_icon, dpWidth, dpHeight);
        return this;
    }

    public SettingsItem setTextContentSize(int sp) {
        tv_text_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return this;
    }

    public SettingsItem setDividerBottomHeight(float dpHeight) {
        ViewGroup.LayoutParams lp = divider_bottom.getLayoutParams();
        lp.height = Math.max(1, (int) (dpHeight * getResources().getDisplayMetrics().density));
        divider_bottom.setLayoutParams(lp);
        divider_bottom.setVisibility(View.VISIBLE);
        return this;
    }

    /** colorRes is a colour resource id (R.color.x). */
    public SettingsItem setDividerBottomColor(int colorRes) {
        divider_bottom.setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
        return this;
    }

    /** A tap on the row calls the listener with the row's root view, whose tag is the given tag (a number, or the row's item). */
    public SettingsItem setOnRootClickListener(final OnRootClickListener l, Object tag) {
        mRootView.setTag(tag);
        mRootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onRootClick(v);
            }
        });
        return this;
    }

    /** A tap on the right icon calls the listener with the icon view, whose tag is the given tag. */
    public SettingsItem setOnArrowClickListener(final OnArrowClickListener l, Object tag) {
        iv_right_icon.setTag(tag);
        iv_right_icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onArrowClick(v);
            }
        });
        return this;
    }

    public SettingsItem setLeftIcon(int res) {
        iv_left_icon.setImageResource(res);
        return this;
    }

    public SettingsItem setTextContent(String text) {
        tv_text_content.setText(text);
        return this;
    }

    public SettingsItem setRightText(String text) {
        tv_right_text.setText(text);
        return this;
    }

    public SettingsItem setRightTextGravity(int gravity) {
        tv_right_text.setGravity(gravity);
        return this;
    }

    /** Replaces the arrow with this icon, and shows it. */
    public SettingsItem setIvRightIcon(int res) {
        iv_right_icon.setImageResource(res);
        iv_right_icon.setVisibility(View.VISIBLE);
        return this;
    }

    public SettingsItem showArrow(boolean show) {
        iv_right_icon.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    /** Margins of the row inside this view, in px. */
    public SettingsItem setMargins(int left, int top, int right, int bottom) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRootView.getLayoutParams();
        lp.setMargins(left, top, right, bottom);
        mRootView.setLayoutParams(lp);
        return this;
    }

    public ImageView getIvRightIcon() {
        return iv_right_icon;
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void setSize(View v, int dpWidth, int dpHeight) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.width = dp(dpWidth);
        lp.height = dp(dpHeight);
        v.setLayoutParams(lp);
    }

    public interface OnRootClickListener {
        void onRootClick(View v);
    }

    public interface OnArrowClickListener {
        void onArrowClick(View v);
    }
}
