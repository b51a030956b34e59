/*
 * Binds a list of device entries to list rows. Each row uses a large or compact single-camera
 * layout, or a multi-channel layout when the entry reports more than one channel. getView picks
 * the layout and reuses a recycled row only when its holder matches the current row mode and
 * channel count. It then rebuilds the per-channel preview tiles for multi-channel entries and
 * fills in the title, buttons, thumbnails and offline covers from the entry. Clicks on channel
 * tiles and on the alarm, share and more buttons all go through this adapter's onClick, which
 * reads a PositionTag and passes the row position and an index to the listener given at
 * construction.
 */
package com.quarotec.androidp2pclientwithlt.adapters;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.expandablelayout.library.ExpandableLayoutItem;
import com.quarotec.androidp2pclientwithlt.GlobalData;
import com.quarotec.androidp2pclientwithlt.MainFragments.DeviceListFragment2;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.ext.ResizableImageView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class  HomeDeviceListAdapter2 extends BaseAdapter implements View.OnClickListener {
    private static final String TAG = "HomeDeviceListAdapter2";
    private Context mContext;
    private List<DeviceListFragment2.DeviceInfo> mItemList;
    /**
     * Row mode, either ITEM_TYPE_LARGE or ITEM_TYPE_LITTLE. Multi-channel entries ignore it when
     * choosing a layout, but it is still stored in every holder for the reuse check.
     */
    private int mItemType = ITEM_TYPE_LARGE;
    /**
     * Receives every click forwarded by onClick. It is called without a null check.
     */
    OnClickListener mListener;

    public static final int ITEM_TYPE_LARGE = 0;
    public static final int ITEM_TYPE_LITTLE = 1;

    public interface OnClickListener{
        /**
         * btn_index is the channel index for a tile click, or 100, 101 or 102 for the alarm, share
         * and more buttons, as set by the tags at the end of getView.
         */
        public void onItemClick(View v, int position, int btn_index);
    }

    public HomeDeviceListAdapter2(Context context, int itemType, List<DeviceListFragment2.DeviceInfo> itemList, OnClickListener listener){
        this.mContext = context;
        this.mItemList = itemList;
        this.mListener = listener;
        this.mItemType = itemType;
    }

    /**
     * Holders remember the mode they were inflated with, so after this call recycled rows built
     * for the old mode fail the reuse check and are inflated again with the new layout.
     */
    public void setItemType(int itemType) {
        this.mItemType = itemType;
        Log.d(TAG, "======== setItemType:" + itemType);
        notifyDataSetChanged();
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
        // The position doubles as the id, so ids shift whenever the list contents change.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DeviceListFragment2.DeviceInfo itemListEntity = mItemList.get(position);
        int itemLayoutRes = R.layout.item_of_devices_list2;
        if(mItemType == ITEM_TYPE_LITTLE){
            itemLayoutRes = R.layout.item_of_devices_list2_little;
        }

        // A multi-channel entry always gets the multi-channel layout, whichever row mode is set.
        if(itemListEntity.channelNum > 1){
            itemLayoutRes = R.layout.item_of_nvr_list2;
        }
        View view = null;
        ViewHolder holder = null;
        // A recycled row is reused only if it was built for the same mode and channel count. For
        // example, a row built for a 4-channel entry is not reused for a 1-channel entry, and a
        // large row is not reused after switching to ITEM_TYPE_LITTLE. The tag casts assume every
        // convertView came from this adapter.
        if(convertView == null || mItemType != ((ViewHolder)(convertView.getTag())).itemType
                    || itemListEntity.channelNum != ((ViewHolder)(convertView.getTag())).ch_num){
            //只生成所需的view
            view = LayoutInflater.from(mContext).inflate(itemLayoutRes, parent, false);
            holder = new ViewHolder();

            holder.itemType = mItemType;
            holder.ch_num = itemListEntity.channelNum;
            holder.imgv_shotScreenShow = (SimpleDraweeView)view.findViewById(R.id.draweeView_shotScreenShow);
            holder.offline_cover = (RelativeLayout)view.findViewById(R.id.offline_layout);
            holder.tv_offline = (TextView)view.findViewById(R.id.tv_offline);
            holder.tv_check_power_tip = (TextView)view.findViewById(R.id.tv_check_power_tip);
            holder.tv_devicePosition = (TextView)view.findViewById(R.id.tv_devicePosition);

            holder.btn_alarm = (ResizableImageView)view.findViewById(R.id.btn_alarm);
            holder.btn_share = (ResizableImageView)view.findViewById(R.id.btn_share);
            holder.btn_more = (ResizableImageView)view.findViewById(R.id.btn_more);
            holder.from_shared_layout = (LinearLayout)view.findViewById(R.id.from_shared_layout);
            view.setTag(holder);
        }else{
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }


        // Channel tiles are rebuilt on every bind, whether the row was reused or not. The four
        // containers and the holder's tile list are emptied first, so tiles from the entry this
        // row showed before don't pile up.
        if(itemListEntity.channelNum > 1){
            holder.mExpand = (ImageButton)view.findViewById(R.id.btn_expand);
            holder.expandableLayoutItem = (ExpandableLayoutItem)view.findViewById(R.id.expand_item);

            holder.shotScreenViewList.clear();

            LinearLayout fix_channel_line1 = (LinearLayout)view.findViewById(R.id.fix_channel_line1);
            LinearLayout fix_channel_line2 = (LinearLayout)view.findViewById(R.id.fix_channel_line2);
            LinearLayout hide_items_line1 = (LinearLayout)view.findViewById(R.id.hide_items_line1);
            LinearLayout hide_items_line2 = (LinearLayout)view.findViewById(R.id.hide_items_line2);

            fix_channel_line1.removeAllViews();
            fix_channel_line2.removeAllViews();
            hide_items_line1.removeAllViews();
            hide_items_line2.removeAllViews();

            // The expandable part is collapsed straight away on each bind. The block after the
            // loop reopens it if the entry is marked as expanded. The holder is stored on the
            // button so its click handler can reach it.
            if(holder.mExpand != null){
                holder.mExpand.setTag(holder);
                holder.expandableLayoutItem.hideNow();
                holder.mExpand.setImageResource(R.drawable.down_icon);
            }
            for(int i=0; i<itemListEntity.channelNum; i++){
                View shotView = LayoutInflater.from(mContext).inflate(R.layout.item_nvr_channel, parent, false);

                SimpleDraweeView cimgv_shotScreenShow = (SimpleDraweeView)shotView.findViewById(R.id.channel_shotScreenShow);
                // The channel index goes into the tag, so onClick reports it as btn_index for this
                // tile.
                cimgv_shotScreenShow.setTag(PositionTag.getNew(position, i));

                cimgv_shotScreenShow.setOnClickListener(this);

                try{
                    // Each channel has its own thumbnail file next to the entry's base path. For
                    // example, base path /x/cam and channel 2 give /x/cam_ch2.jpg.
                    String thumbnailPath = itemListEntity.thumbnailPath + "_ch" + i + ".jpg";
                    File file = new File(thumbnailPath);
                    if(file.exists()){
                        cimgv_shotScreenShow.setImageURI(Uri.parse("file://" + thumbnailPath));
                    }else{
                        cimgv_shotScreenShow.setImageURI(Uri.parse("res:///2131230917"));
                    }
                }catch (Exception e){
                    // If building the path throws, the tile gets the same fixed resource image as
                    // for a missing file. For example, new File throws on a null thumbnailPath.
                    cimgv_shotScreenShow.setImageURI(Uri.parse("res:///2131230917"));
                }

                TextView tv = (TextView)shotView.findViewById(R.id.tv_show_ch_num);
                // Tile labels are one-based, so channel index 0 is shown as 1.
                tv.setText("" + (i+1));

                if(i < 6){
                    if(i % 2 == 0){
                        fix_channel_line1.addView(shotView);
                    }else{
                        fix_channel_line2.addView(shotView);
                    }
                }else{
                    if(i % 2 == 0){
                        hide_items_line1.addView(shotView);
                    }else{
                        hide_items_line2.addView(shotView);
                    }
                }

                // The list keeps the tiles in channel order, which the status loop below relies on
                // to match each tile to a character of ch_status.
                holder.shotScreenViewList.add(shotView);
            }
        }

        // Only holders of multi-channel rows have mExpand assigned, so single-channel rows skip
        // all expand handling.
        if(holder.mExpand != null){
            if (itemListEntity.isExpand) {
                if(!holder.expandableLayoutItem.isOpened()){
                    holder.expandableLayoutItem.showNow();
                    holder.mExpand.setImageResource(R.drawable.up_icon);
                }
            }

            // A new listener is set on every bind so that it captures the entry now shown in this
            // row. Toggling then records isExpand on that entry, and the next bind restores the
            // open state after the forced collapse above.
            holder.mExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder holder1 = (ViewHolder)v.getTag();

                    if(holder1.expandableLayoutItem != null){
                        if(holder1.expandableLayoutItem.isOpened()){
                            holder1.expandableLayoutItem.hideByUser();
                            holder1.mExpand.setImageResource(R.drawable.down_icon);
                            itemListEntity.isExpand = false;
                        }else{
                            holder1.expandableLayoutItem.show();
                            holder1.mExpand.setImageResource(R.drawable.up_icon);
                            itemListEntity.isExpand = true;
                        }
                    }

                }
            });
        }

        // The main thumbnail is set only when the inflated layout has that view. It uses the
        // entry's base path unchanged and the same fixed resource fallback as the channel tiles.
        if(holder.imgv_shotScreenShow != null){
            SimpleDraweeView cimgv_shotScreenShow = holder.imgv_shotScreenShow;
            try{
                String thumbnailPath = itemListEntity.thumbnailPath;
                File file = new File(thumbnailPath);
                if(file.exists()){
                    cimgv_shotScreenShow.setImageURI(Uri.parse("file://" + thumbnailPath));
                }else{
                    cimgv_shotScreenShow.setImageURI(Uri.parse("res:///2131230917"));

                }
            }catch (Exception e){
                cimgv_shotScreenShow.setImageURI(Uri.parse("res:///2131230917"));
            }
        }

        // In develop mode the row shows the device uid in place of its title.
        if(GlobalData.developMode){
            holder.tv_devicePosition.setText(itemListEntity.uid);
        }else{
            holder.tv_devicePosition.setText(itemListEntity.title);

            if(itemListEntity.channelNum <= 1){
                holder.tv_devicePosition.setText(itemListEntity.title);
            }else{
                // Only multi-channel rows mark shared devices by a bracketed prefix on the title.
                // Single-channel rows toggle from_shared_layout further down instead.
                if(itemListEntity.sharedByOther){
                    String prefix = mContext.getString(R.string.from_shared);
                    holder.tv_devicePosition.setText("[" + prefix + "]" + itemListEntity.title);
                }else{
                    holder.tv_devicePosition.setText(itemListEntity.title);
                }
            }
        }

        // Sharing is offered only for devices that support it and were not themselves shared by
        // someone else.
        if(itemListEntity.share_support && !itemListEntity.sharedByOther){
            holder.btn_share.setVisibility(View.VISIBLE);
            holder.btn_share.setOnClickListener(this);
        }else{
            holder.btn_share.setVisibility(View.GONE);
        }

        if(itemListEntity.alarm_support){
            holder.btn_alarm.setVisibility(View.VISIBLE);
            holder.btn_alarm.setOnClickListener(this);
            // Alarm-capable devices switch to the new-message icon while alarmNotifyShow is set.
            if(itemListEntity.alarmNotifyShow){
                holder.btn_alarm.setImageResource(R.drawable.alarm_msg_new_msg);
            }else{
                holder.btn_alarm.setImageResource(R.drawable.alarm_msg);
            }
        }else{
            holder.btn_alarm.setVisibility(View.GONE);
        }

        holder.btn_more.setOnClickListener(this);

        // Single-channel rows use one cover over the whole preview. It is hidden when the device
        // is online and shown otherwise.
        if(itemListEntity.channelNum <= 1){
            if(itemListEntity.isOnline){
                //隐藏封面
                holder.offline_cover.setVisibility(View.GONE);
            }else{
                //显示封面
                holder.offline_cover.setVisibility(View.VISIBLE);

                // A loginState of -999 shows the init text and no power tip. Any other offline
                // state shows the offline text.
                if(itemListEntity.loginState ==  -999){
                    holder.tv_offline.setText(R.string.init_tip);
                    holder.tv_check_power_tip.setVisibility(View.GONE);
                }else{
                    holder.tv_offline.setText(R.string.offline_tip);
                    // The power tip appears only in large rows.
                    if(mItemType == ITEM_TYPE_LARGE){
                        holder.tv_check_power_tip.setVisibility(View.VISIBLE);
                    }else{
                        holder.tv_check_power_tip.setVisibility(View.GONE);
                    }
                }
            }

            if(itemListEntity.sharedByOther){
                holder.from_shared_layout.setVisibility(View.VISIBLE);
            }else{
                holder.from_shared_layout.setVisibility(View.GONE);
            }

        }else{
            // For an online multi-channel device, each character of ch_status sets the cover of
            // the tile at the same index.
            if(itemListEntity.isOnline){
                Log.d(TAG, "itemListEntity.ch_status" + itemListEntity.ch_status);
                //更新nvr中各通道的状态：未插摄像头  在线  离线  初始化
                int channel_index = 0;
                for(View ch_v : holder.shotScreenViewList){
                    RelativeLayout ch_offline_layout = (RelativeLayout)ch_v.findViewById(R.id.ch_offline_layout);
                    TextView ch_tv_offline = (TextView)ch_v.findViewById(R.id.ch_tv_offline);

                    // For example, ch_status "120" with 4 tiles gives tile 0 no cover, tile 1 the
                    // offline text, and tile 2 the no-device text. Tile 3 has no character, so its
                    // cover is hidden.
                    if(channel_index < itemListEntity.ch_status.length()){
                        char ch = itemListEntity.ch_status.charAt(channel_index);
                        if(ch == '0'){
                            //没插摄像头
                            ch_offline_layout.setVisibility(View.VISIBLE);
                            ch_tv_offline.setText(R.string.no_device);
                        }else if(ch == '1'){
                            //在线
                            ch_offline_layout.setVisibility(View.GONE);
                        }else if(ch == '2'){
                            //离线
                            ch_offline_layout.setVisibility(View.VISIBLE);
                            ch_tv_offline.setText(R.string.offline_tip);
                        }else{
                            // 初始化
                            ch_offline_layout.setVisibility(View.VISIBLE);
                            ch_tv_offline.setText(R.string.init_tip);
                        }
                    }else{
                        ch_offline_layout.setVisibility(View.GONE);
                    }
                    channel_index++;
                }
            }else{
                //所有通道都离线
                for(View ch_v : holder.shotScreenViewList){
                    // When the whole device is offline, every tile is covered, with the same -999
                    // rule as single-channel rows choosing between init and offline text.
                    RelativeLayout ch_offline_layout = (RelativeLayout)ch_v.findViewById(R.id.ch_offline_layout);
                    TextView ch_tv_offline = (TextView)ch_v.findViewById(R.id.ch_tv_offline);
                    ch_offline_layout.setVisibility(View.VISIBLE);
                    if(itemListEntity.loginState ==  -999){
                        ch_tv_offline.setText(R.string.init_tip);
                    }else{
                        ch_tv_offline.setText(R.string.offline_tip);
                    }
                }
            }
        }

        // Button tags are reset on every bind because a recycled row may now stand for another
        // position. Indices 100 to 102 tell these buttons apart from channel tiles in onClick.
        holder.btn_alarm.setTag(PositionTag.getNew(position, 100));
        holder.btn_share.setTag(PositionTag.getNew(position, 101));
        holder.btn_more.setTag(PositionTag.getNew(position, 102));

        return view;
    }

    @Override
    public void onClick(View v) {
        // The cast relies on every view registered with this adapter as click listener carrying a
        // PositionTag.
        PositionTag tag = (PositionTag)v.getTag();

        Log.d(TAG, "click pos:" + tag.pos + " index:" + tag.index);

        mListener.onItemClick(v, tag.pos, tag.index);
    }

    /**
     * Pairs a row position with a channel index or button code, and travels as a view tag from
     * getView to onClick.
     */
    private static class PositionTag{
        int pos;
        int index;

        PositionTag(int pos, int index){
            this.pos = pos;
            this.index = index;
        }

        static PositionTag getNew(int pos, int index){
            return new PositionTag(pos, index);
        }
    }

    /**
     * Caches the row's views along with the mode and channel count the row was inflated for, which
     * the reuse check compares against.
     */
    static class ViewHolder{
        int itemType;
        int ch_num;
        SimpleDraweeView imgv_shotScreenShow;
        RelativeLayout offline_cover;
        TextView tv_offline;   //在封面中显示 初始化  离线
        TextView tv_check_power_tip; //请检查电源适配器  或者设备已经拔掉
        TextView tv_devicePosition;

        ResizableImageView btn_alarm;
        ResizableImageView btn_share;
        ResizableImageView btn_more;

        /**
         * Holds this row's channel tiles in channel order. It stays empty for single-channel rows.
         */
        LinkedList<View> shotScreenViewList = new LinkedList<>();

        LinearLayout from_shared_layout;

        ImageButton mExpand;
        ExpandableLayoutItem expandableLayoutItem;
    }

}
