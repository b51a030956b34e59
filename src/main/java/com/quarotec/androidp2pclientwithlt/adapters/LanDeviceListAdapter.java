/*
 * Shows LAN search results as SettingsItem rows, each with the device name, and either an arrow or
 * an already-added marker. A row is created and styled once, then reused. On each bind its
 * root-click registration is renewed with the current position and its texts are refreshed.
 * onRootClick casts the root view's tag to an int and passes it to the OnItemClick1Listener.
 */
package com.quarotec.androidp2pclientwithlt.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quarotec.androidp2pclientwithlt.P2pLanSearchFragment;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.ext.SettingsItem;

import java.util.List;

public class LanDeviceListAdapter extends BaseAdapter implements View.OnClickListener, SettingsItem.OnRootClickListener{
    private static final String TAG = "HomeDeviceListAdapter";
    private Context mContext;
    private List<P2pLanSearchFragment.LanDevice> mItemList;
    private OnItemClick1Listener mListener;

    public interface OnItemClick1Listener {
        public void OnItemClick1(int position);
    }

    public LanDeviceListAdapter(Context context, List<P2pLanSearchFragment.LanDevice> itemList, OnItemClick1Listener listener) {
        this.mContext = context;
        this.mItemList = itemList;
        this.mListener = listener;
    }

    @Override
    public int getCount() {
        return mItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        P2pLanSearchFragment.LanDevice entity = mItemList.get(position);

        SettingsItem item = null;
        if(convertView == null){
            // A new row is styled only at creation. Root padding is set twice here, and the later
            // 14/14 call is the one that holds.
            item = new SettingsItem(mContext).initMine(R.drawable.camera_default, "", "", true).
                    setRootPaddingTopBottom(8, 8).setOnRootClickListener(this, position);
            item.setLeftIconSize(32, 32);
            item.setDividerBottomHeight(0.8f);
            item.setDividerBottomColor(R.color.white_back_splitter);
            item.setRootPaddingTopBottom(14, 14);

            convertView = item;
        }else{
            item = (SettingsItem)convertView;
            // A recycled row may now show a different entry, so the click registration is renewed
            // with this position.
            item.setOnRootClickListener(this, position);
        }

        try {
            item.setTextContent(entity.mDevName);
            // Devices not yet added get an arrow. Added ones get the marker text instead, and the
            // text is reset to empty otherwise so a reused row doesn't keep an old marker.
            item.showArrow(!entity.isAddedByUserBefore);
            if(entity.isAddedByUserBefore){
                item.setRightText(mContext.getString(com.quarotec.androidp2pclientwithlt.R.string.tip_added));
            }else{
                item.setRightText("");
            }
        }catch (Exception e){
        	// A failure while filling the row is only printed, and the row is returned with
        	// whatever was set before it.
        	e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRootClick(View root) {
        Log.d(TAG, "click pos:" + (int)root.getTag());
        // The int cast requires the root's tag to be an Integer. It is not null-checked, and
        // neither is the listener.
        mListener.OnItemClick1((int)root.getTag());
    }

}
