/*
 * Draws each SelectItem as a row showing its title and a mark that appears only when isSelect is
 * true. The adapter reads the caller's list on every getView, so rows reflect the current flags.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarotec.androidp2pclientwithlt.R;

import java.util.List;

/**
 * Rows of a single-choice list: each item's title, with a mark on the selected one. The caller
 * changes the items' isSelect and calls notifyDataSetChanged.
 */
public class SelectListAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * The caller's own list, not a copy; edits to it appear after notifyDataSetChanged.
     */
    private final List<SelectListActivity.SelectItem> mList;

    public SelectListAdapter(Context context, List<SelectListActivity.SelectItem> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, because items carry no key of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps the previous row's text and mark, which is why both are set on
        // every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_list, parent, false);
        }
        SelectListActivity.SelectItem item = mList.get(position);
        TextView title = convertView.findViewById(R.id.tv_select_item_title);
        ImageView mark = convertView.findViewById(R.id.iv_select_item_mark);
        title.setText(item.itemTitle);
        // INVISIBLE rather than GONE keeps the mark's space in the layout, so titles line up
        // whether or not a row is marked.
        mark.setVisibility(item.isSelect ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
