/*
 * Lists LAN devices with name, an address line with the device id, online state and a check-state
 * icon. getView inflates a row or reuses one, keeps its ViewHolder in the row's tag and in the
 * mHolder field, then fills the views from the entry at that position. mHolder is reassigned on
 * every call, so it refers only to the row being bound at that moment.
 */
package com.quarotec.androidp2pclientwithlt.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarotec.androidp2pclientwithlt.LanDeviceListActivity;
import com.quarotec.androidp2pclientwithlt.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class LanDevicePreviewAdapter extends BaseAdapter{
    private static final String TAG = "RecordFileListAdapter";
    private Context mContext;
    private List<LanDeviceListActivity.LanDevice> mItemList;
    /**
     * Shared by all calls and overwritten at the start of each getView, so it must not be read
     * outside one.
     */
    private ViewHolder mHolder;

    public LanDevicePreviewAdapter(Context context, List<LanDeviceListActivity.LanDevice> itemList) {
        this.mContext = context;
        this.mItemList = itemList;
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
        LanDeviceListActivity.LanDevice item = mItemList.get(position);

        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_of_upgrade_device_list, parent, false);
            mHolder = new ViewHolder();
            mHolder.tv_title = (TextView)convertView.findViewById(R.id.tv_title);

            mHolder.tv_sub_title = (TextView)convertView.findViewById(R.id.tv_sub_title);
            mHolder.tv_sub_title1 = (TextView)convertView.findViewById(R.id.tv_sub_title1);

            mHolder.id_right_icon = (SimpleDraweeView)convertView.findViewById(R.id.id_right_icon);

            convertView.setTag(mHolder);
        }else if(convertView.getTag() instanceof ViewHolder){
            mHolder = (ViewHolder)convertView.getTag();
        }else{
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_of_record_file_list, parent, false);
            mHolder = new ViewHolder();
            mHolder.tv_title = (TextView)convertView.findViewById(R.id.tv_title);

            mHolder.tv_sub_title = (TextView)convertView.findViewById(R.id.tv_sub_title);
            mHolder.tv_sub_title1 = (TextView)convertView.findViewById(R.id.tv_sub_title1);

            mHolder.id_right_icon = (SimpleDraweeView)convertView.findViewById(R.id.id_right_icon);

            convertView.setTag(mHolder);
        }

        // A null or empty uid or osd is replaced by the no_gid or unnamed string. For example, an
        // empty uid yields "<ipaddr>[<no_gid text>] " in the sub-title.
        String uidStr = (TextUtils.isEmpty(item.uid))?mContext.getString(R.string.no_gid):("" + item.uid);
        String nameStr = (TextUtils.isEmpty(item.osd))?mContext.getString(R.string.unnamed):("" + item.osd);

        mHolder.tv_title.setText(nameStr);
        // Text colours are set again on every bind, so a reused row never keeps a colour set
        // elsewhere.
        mHolder.tv_sub_title.setTextColor(mContext.getResources().getColor(R.color.black_2));
        mHolder.tv_sub_title1.setTextColor(mContext.getResources().getColor(R.color.black_2));
        mHolder.tv_sub_title.setText(item.ipaddr + "[" + uidStr + "] ");
        if(item.isOnline){
            mHolder.tv_sub_title1.setText(R.string.online);
        }else{
            mHolder.tv_sub_title1.setText(R.string.offline);
        }

        // A checked value of 0 shows the unchecked icon and 1 shows the checked icon. Any other
        // value hides the icon completely.
        if(item.checked == 0){
            mHolder.id_right_icon.setVisibility(View.VISIBLE);
            mHolder.id_right_icon.setActualImageResource(R.drawable.unchecked);
        }else if(item.checked == 1){
            mHolder.id_right_icon.setVisibility(View.VISIBLE);
            mHolder.id_right_icon.setActualImageResource(R.drawable.checked);
        }else{
            mHolder.id_right_icon.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class ViewHolder{
        TextView tv_title;
        TextView tv_sub_title;
        TextView tv_sub_title1;
        SimpleDraweeView id_right_icon;
    }

}
