/*
 * Fills a list with one row per device, showing its icon, name and current room, plus a check mark
 * that reflects isInRoom. getView reuses a recycled row when its tag holds a ViewHolder and
 * inflates a fresh row otherwise. It then rebinds every field from the DeviceInfo at that
 * position.
 */
package com.quarotec.androidp2pclientwithlt.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarotec.androidp2pclientwithlt.ManageDeviceInRoomActivity;
import com.quarotec.androidp2pclientwithlt.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class DeviceInRoomAdapter extends BaseAdapter {

    private static final String TAG = "DeviceInRoomAdapter";
    private Context mContext;
    private List<ManageDeviceInRoomActivity.DeviceInfo> mItemList;
    /**
     * Scratch holder that getView reassigns on each call; it carries nothing from one row to the
     * next.
     */
    private ViewHolder mHolder;

    public DeviceInRoomAdapter(Context paramContext, List<ManageDeviceInRoomActivity.DeviceInfo> deviceInfos) {
        this.mContext = paramContext;
        this.mItemList = deviceInfos;
    }

    @Override
    public int getCount() {
        return this.mItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever items are reordered or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ManageDeviceInRoomActivity.DeviceInfo deviceInfo = mItemList.get(position);

        mHolder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_of_group_devs_list, parent, false);

            mHolder.id_thumbnail = (SimpleDraweeView) convertView.findViewById(R.id.id_thumbnail);
            mHolder.id_is_video_mask = (SimpleDraweeView) convertView.findViewById(R.id.id_is_video_mask);
            mHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            mHolder.tv_sub_title = (TextView) convertView.findViewById(R.id.tv_sub_title);
            mHolder.id_right_icon = (SimpleDraweeView) convertView.findViewById(R.id.id_right_icon);
            convertView.setTag(mHolder);
        } else {
            // A recycled view with no ViewHolder tag cannot be bound, so a row is inflated from
            // item_of_record_file_list instead and tagged for later reuse.
            if (!(convertView.getTag() instanceof ViewHolder)) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_of_record_file_list, parent, false);
                mHolder.id_thumbnail = (SimpleDraweeView) convertView.findViewById(R.id.id_thumbnail);
                mHolder.id_is_video_mask = (SimpleDraweeView) convertView.findViewById(R.id.id_is_video_mask);
                mHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                mHolder.tv_sub_title = (TextView) convertView.findViewById(R.id.tv_sub_title);
                mHolder.id_right_icon = (SimpleDraweeView) convertView.findViewById(R.id.id_right_icon);
                convertView.setTag(mHolder);
            } else {
                // Reused rows keep the view lookups made when they were first inflated.
                mHolder = (ViewHolder) convertView.getTag();
            }
        }

        // Every field below is set on each call, because a recycled row still shows the previous
        // device's values.
        mHolder.id_thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // An exception from parsing or loading icon_path is caught, so the row still binds.
        try {
            mHolder.id_thumbnail.setImageURI(Uri.parse(deviceInfo.icon_path));
        } catch (Exception e) {
            // fall back to the built-in default device icon
            mHolder.id_thumbnail.setImageURI(Uri.parse("res:///2131230875"));
        }
        mHolder.id_is_video_mask.setVisibility(View.GONE);
        mHolder.tv_title.setText(deviceInfo.device_name);

        // An empty room name blanks the subtitle. Otherwise it reads the in_group text followed by
        // the name, e.g. the in_group text then Kitchen.
        if (!deviceInfo.room_name.equals("")) {
            mHolder.tv_sub_title.setText(mContext.getString(R.string.in_group) + deviceInfo.room_name);
        } else {
            mHolder.tv_sub_title.setText("");
        }

        // The right icon is the row's selection marker: checked when the device is in the room,
        // unchecked otherwise.
        if (deviceInfo.isInRoom) {
            mHolder.id_right_icon.setActualImageResource(R.drawable.checked);
        } else {
            mHolder.id_right_icon.setActualImageResource(R.drawable.unchecked);
        }

        return convertView;
    }

    static class ViewHolder {
        SimpleDraweeView id_thumbnail;
        SimpleDraweeView id_is_video_mask;
        SimpleDraweeView id_right_icon;
        TextView tv_title;
        TextView tv_sub_title;
    }
}
