/*
 * Sets up the screen for adding a LAN device. It inflates the layout, colours the status bar,
 * binds the toolbar views, gives both toolbar buttons the icon font and sets the back glyph and
 * title. The activity closes when the back button is tapped.
 */
package com.quarotec.androidp2pclientwithlt.BindDevice;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.BaseActivity;
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.R;
import com.jaeger.library.StatusBarUtil;

public class LanSearchP2pDevsActivity extends BaseActivity
                        implements View.OnClickListener{
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;
    Typeface mIconfont;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lan_search_p2p_devs);
        StatusBarUtil.setColor(this,getResources().getColor(R.color.colorToolbarBg),1);
        StatusBarUtil.setLightMode(this);

        // Binding has to come after setContentView, because the bound views are looked up in the
        // layout that call inflates.
        ButterKnife.bind(this);

        // The icon font is loaded from assets so that glyph strings such as icon_back show as
        // icons on the toolbar buttons.
        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);

        main_toolbar_iv_left.setText(R.string.icon_back);
        toolbar_title.setText(R.string.add_lan_device);
        main_toolbar_iv_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            // Only the back button registers this activity as its click listener, so this is the
            // only case reached.
            case R.id.main_toolbar_iv_left:
                finish();
                break;
        }
    }
}
