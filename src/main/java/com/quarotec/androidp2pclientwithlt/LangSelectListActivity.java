/*
 * Shows a single-choice list of display languages, checks the one stored in preferences, and on a
 * tap stores the new choice and offers to end the process so the choice takes effect. onCreate
 * binds the views, styles the toolbar and status bar, and builds six items in a fixed order:
 * follow-system first, then five language codes from LanguageUtil. It hands the shared itemList to
 * SelectListAdapter. The click handler changes those same item objects, so notifyDataSetChanged is
 * what redraws the check marks.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;
import com.quarotec.androidp2pclientwithlt.deviceSettings.SelectListActivity;
import com.quarotec.androidp2pclientwithlt.deviceSettings.SelectListAdapter;
import com.quarotec.androidp2pclientwithlt.deviceSettings.SettingBaseActivity;
import com.quarotec.androidp2pclientwithlt.utils.LanguageUtil;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class LangSelectListActivity extends SettingBaseActivity implements View.OnClickListener{

    private static final String TAG = "LangSelectListActivity";

    @BindView(R.id.id_toolbar_normal)
    RelativeLayout toolbar_normal;
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;

    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;

    /**
     * Icon font loaded from assets in onCreate; the toolbar buttons draw glyphs from it, which is
     * why their text is set from icon string resources.
     */
    Typeface mIconfont;

    @BindView(R.id.lv_settingItemList)
    ListView lv_settingItemList;

    @BindView(R.id.toolbar_title)
    TextView toolbar_title;

    SelectListAdapter mAdapter;
    /**
     * Backing list shared with mAdapter; its insertion order fixes the list positions, so the
     * click handler's position indexes straight into it.
     */
    List<SelectListActivity.SelectItem> itemList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_list);
        // Must follow setContentView, because binding looks the views up in the inflated layout;
        // every @BindView field is null until this call.
        ButterKnife.bind(this);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg),1);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.hideFakeStatusBarView(this);

        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        // The typeface is set before the icon text so the back glyph renders from the icon font.
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);

        main_toolbar_iv_left.setText(R.string.icon_back);
        main_toolbar_iv_left.setOnClickListener(this);

        getIntent();

        toolbar_title.setText(getString(R.string.language_setting));
        // A null or empty stored lang means follow the system, and TextUtils.isEmpty covers both,
        // so the first item is checked; otherwise only the items whose code equals the stored code
        // are checked.
        String lang = PreferencesStore.GetLanguageConfig(this).lang;
        SelectListActivity.SelectItem followSystem = new SelectListActivity.SelectItem();
        followSystem.isSelect = TextUtils.isEmpty(lang)? true: false;
        followSystem.itemTitle = getString(R.string.lan_system);
        // Empty content is what gets stored when this item is picked, so the next visit reads an
        // empty lang and checks this item again.
        followSystem.content = "";
        itemList.add(followSystem);
        SelectListActivity.SelectItem enLish = new SelectListActivity.SelectItem();
        enLish.isSelect = LanguageUtil.LanguageType.ENGLISH.getLanguage().equals(lang)? true: false;
        enLish.itemTitle = getString(R.string.lan_english);
        enLish.content = LanguageUtil.LanguageType.ENGLISH.getLanguage();
        itemList.add(enLish);
        SelectListActivity.SelectItem zwHans = new SelectListActivity.SelectItem();
        zwHans.isSelect = LanguageUtil.LanguageType.SIMPLE_CHINESE.getLanguage().equals(lang)? true: false;
        zwHans.itemTitle = getString(R.string.lan_chinese);
        zwHans.content = LanguageUtil.LanguageType.SIMPLE_CHINESE.getLanguage();
        itemList.add(zwHans);
        SelectListActivity.SelectItem dl = new SelectListActivity.SelectItem();
        dl.isSelect = LanguageUtil.LanguageType.GERMANY.getLanguage().equals(lang)? true: false;
        dl.itemTitle = getString(R.string.lan_germany);
        dl.content = LanguageUtil.LanguageType.GERMANY.getLanguage();
        itemList.add(dl);
        SelectListActivity.SelectItem rh = new SelectListActivity.SelectItem();
        rh.isSelect = LanguageUtil.LanguageType.JAPAN.getLanguage().equals(lang)? true: false;
        rh.itemTitle = getString(R.string.lan_japan);
        rh.content = LanguageUtil.LanguageType.JAPAN.getLanguage();
        itemList.add(rh);
        SelectListActivity.SelectItem yd = new SelectListActivity.SelectItem();
        yd.isSelect = LanguageUtil.LanguageType.ITALY.getLanguage().equals(lang)? true: false;
        yd.itemTitle = getString(R.string.lan_italy);
        yd.content = LanguageUtil.LanguageType.ITALY.getLanguage();
        itemList.add(yd);

        mAdapter = new SelectListAdapter(this,itemList);
        lv_settingItemList.setAdapter(mAdapter);
        lv_settingItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing every item before setting the tapped one leaves a single checked row,
                // whichever row was checked before.
                for (SelectListActivity.SelectItem tmp:
                        itemList) {
                    tmp.isSelect = false;
                }
                itemList.get(position).isSelect = true;
                mAdapter.notifyDataSetChanged();

                PreferencesStore.CLanguageConfig lanConfig = new PreferencesStore.CLanguageConfig();
                // Only the chosen item's content code is persisted, and it is saved before the
                // dialog opens, so it stays stored whichever button is pressed.
                lanConfig.lang = itemList.get(position).content;
                PreferencesStore.SetLanguageConfig(LangSelectListActivity.this,lanConfig);

                TipDialogs.showQuestionDialog(LangSelectListActivity.this, getString(R.string.tip), getString(R.string.lan_set_restart_app), getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Ends the whole process at once, so no lifecycle callbacks or
                                // later code of this screen run after it.
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }, getString(R.string.cancel));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the toolbar's left button registers this listener, so other ids fall through
        // without action.
        switch (v.getId()) {
            case R.id.main_toolbar_iv_left:
                finish();
                break;
        }
    }
}
