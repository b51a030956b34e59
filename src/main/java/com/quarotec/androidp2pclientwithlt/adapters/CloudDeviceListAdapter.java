/*
 * Inflates each row once and reuses it, filling the name and state on every bind. It sets both
 * button listeners for the current device, which hand its gid to the caller's OnItemClickListener.
 */
package com.quarotec.androidp2pclientwithlt.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.quarotec.androidp2pclientwithlt.CloudDevice;
import com.quarotec.androidp2pclientwithlt.R;

import java.util.List;

/**
 * Rows of the cloud storage list: each device's name and cloud plan. A device with a running plan
 * (opened, status 1) shows the plan and its end, and a button to its cloud recordings; every row
 * has the button to buy or extend a plan. The adapter shows the caller's list itself.
 */
public class CloudDeviceListAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<CloudDevice> mList;
    private final OnItemClickListener mListener;

    public CloudDeviceListAdapter(Context context, List<CloudDevice> list, OnItemClickListener listener) {
        mContext = context;
        mList = list;
        mListener = listener;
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
        // The row position serves as the id, so ids move when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their old contents, so every view below is set on each call, in both
        // branches.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cloud_device, parent, false);
        }
        final CloudDevice dev = mList.get(position);
        TextView name = convertView.findViewById(R.id.tv_cloud_dev_name);
        TextView state = convertView.findViewById(R.id.tv_cloud_state);
        Button order = convertView.findViewById(R.id.btn_cloud_order);
        Button preview = convertView.findViewById(R.id.btn_cloud_preview);

        name.setText(dev.deviceName);
        // Both checks must hold: a device with isCloudOpened true but a status other than 1 shows
        // "not opened" and hides the preview button.
        boolean running = dev.isCloudOpened && dev.getCloudStatus() == 1;
        if (running) {
            // The string takes the plan name and then its end time as format arguments.
            state.setText(mContext.getString(R.string.cloud_plan_until, dev.storagename, dev.exptime));
            preview.setVisibility(View.VISIBLE);
        } else {
            state.setText(R.string.cloud_not_opened);
            preview.setVisibility(View.GONE);
        }
        // Listeners are reset on each bind so a recycled row reports its current device, not the
        // one it was first built for.
        order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the gid as the uid argument.
                mListener.OnOrderBtnClick(dev.gid);
            }
        });
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.OnPreviewBtnClick(dev.gid);
            }
        });
        return convertView;
    }

    public interface OnItemClickListener {
        void OnOrderBtnClick(String uid);

        void OnPreviewBtnClick(String uid);
    }
}
