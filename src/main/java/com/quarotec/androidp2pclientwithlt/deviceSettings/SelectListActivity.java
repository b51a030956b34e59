/*
 * Shows a list of strings with at most the passed-in choice marked, and returns the tapped string
 * to the caller. onCreate turns each string into a SelectItem whose title and content are that
 * string. Those items go into itemList, which the adapter reads directly. A tap moves the mark to
 * the tapped row, refreshes the list, sets the result and closes the page in one step.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.R;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice list: ARG_TITLE is the title, ARG_ARRAY (ArrayList of String) the choices and
 * ARG_SELECTED_ITEM the one marked. A tap returns the chosen text as ARG_SELECT_RESULT with result
 * code 1; going back returns nothing.
 */
public class SelectListActivity extends SettingBaseActivity implements View.OnClickListener {

    public static final String ARG_TITLE = "ARG_TITLE";
    public static final String ARG_ARRAY = "ARG_ARRAY";
    public static final String ARG_SELECTED_ITEM = "ARG_SELECTED_ITEM";
    public static final String ARG_SELECT_RESULT = "ARG_SELECT_RESULT";

    /** A row: its title, the value it stands for, and whether it is the one marked. */
    public static class SelectItem {
        public boolean isSelect;
        public String itemTitle;
        public String content;
    }

    /**
     * This list is the one the adapter holds, so changes to its rows show after
     * notifyDataSetChanged.
     */
    List<SelectItem> itemList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_list);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.hideFakeStatusBarView(this);

        Button main_toolbar_iv_left = findViewById(R.id.main_toolbar_iv_left);
        main_toolbar_iv_left.setTypeface(Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH));
        main_toolbar_iv_left.setText(R.string.icon_back);
        main_toolbar_iv_left.setOnClickListener(this);

        Intent intent = getIntent();
        ((TextView) findViewById(R.id.toolbar_title)).setText(intent.getStringExtra(ARG_TITLE));
        // A null selected value marks no row; if the array holds the selected string twice, both
        // copies start marked.
        String selected = intent.getStringExtra(ARG_SELECTED_ITEM);
        ArrayList<String> array = intent.getStringArrayListExtra(ARG_ARRAY);
        // Without ARG_ARRAY the list stays empty and nothing can be picked.
        if (array != null) {
            for (String s : array) {
                SelectItem item = new SelectItem();
                item.isSelect = s.equals(selected);
                item.itemTitle = s;
                item.content = s;
                itemList.add(item);
            }
        }

        final SelectListAdapter adapter = new SelectListAdapter(this, itemList);
        ListView lv_settingItemList = findViewById(R.id.lv_settingItemList);
        lv_settingItemList.setAdapter(adapter);
        lv_settingItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing every mark first leaves exactly one row marked, even when the array
                // held duplicates.
                for (SelectItem tmp : itemList) {
                    tmp.isSelect = false;
                }
                itemList.get(position).isSelect = true;
                adapter.notifyDataSetChanged();

                Intent data = new Intent();
                data.putExtra(ARG_SELECT_RESULT, itemList.get(position).content);
                // Result code 1 is not Activity.RESULT_OK (-1), so callers must compare against 1;
                // the data holds the row's content, which here equals its title.
                setResult(1, data);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.main_toolbar_iv_left) {
            // Back leaves without calling setResult, so the caller gets Android's default cancel
            // code and no data.
            finish();
        }
    }
}
