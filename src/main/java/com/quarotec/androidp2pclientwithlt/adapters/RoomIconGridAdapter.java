/*
 * Shows each entry of a caller's icon-index list as an image, mapping the index to a drawable
 * through AreaIconProvider.
 */
package com.quarotec.androidp2pclientwithlt.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quarotec.androidp2pclientwithlt.AreaIconProvider;
import com.quarotec.androidp2pclientwithlt.R;

import java.util.List;

/**
 * Grid of the room icons to pick from: one cell per icon index.
 */
public class RoomIconGridAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<Integer> mIconIndexes;

    public RoomIconGridAdapter(Context context, List<Integer> iconIndexes) {
        mContext = context;
        mIconIndexes = iconIndexes;
    }

    @Override
    public int getCount() {
        return mIconIndexes.size();
    }

    @Override
    public Object getItem(int position) {
        // The item is the icon index, not a drawable resource id.
        return mIconIndexes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so a picked cell's id is its place in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated once per cell; recycled cells only get a new image.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_room_icon, parent, false);
        }
        ImageView icon = convertView.findViewById(R.id.iv_room_icon);
        // Maps the index to its normal-state drawable on every bind, since the cell may be
        // recycled.
        icon.setImageResource(AreaIconProvider.getInstance().getAreaIconNormal(mIconIndexes.get(position)));
        return convertView;
    }
}
