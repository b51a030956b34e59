/*
 * Builds each row from one RecordFileInfo, reusing inflated rows. It sets the thumbnail, the video
 * mark, the texts and the selection box on each bind. The thumbnail_change flag is read and then
 * reset here, so a cache eviction happens once per change.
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

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quarotec.androidp2pclientwithlt.MainFragments.HistoryFileFragment;
import com.quarotec.androidp2pclientwithlt.R;

import java.util.List;

/**
 * Rows of the local snapshots and recordings: thumbnail, time, date, a mark on videos, and in
 * edit mode the selection box. A thumbnail marked changed is dropped from Fresco's cache before it
 * is shown again (the file under the same name was rewritten).
 */
public class RecordFileListAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<HistoryFileFragment.RecordFileInfo> mList;

    public RecordFileListAdapter(Context context, List<HistoryFileFragment.RecordFileInfo> list) {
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
        // The id is the position, so it moves when items are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view carries the previous item's state, so each view below is set on every
        // call.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_record_file, parent, false);
        }
        HistoryFileFragment.RecordFileInfo info = mList.get(position);
        SimpleDraweeView thumb = convertView.findViewById(R.id.iv_record_thumbnail);
        ImageView videoMark = convertView.findViewById(R.id.iv_record_video_mark);
        TextView title = convertView.findViewById(R.id.tv_record_title);
        TextView date = convertView.findViewById(R.id.tv_record_date);
        ImageView check = convertView.findViewById(R.id.iv_record_check);

        // thumbnail_path is parsed as a URI string for Fresco, so a path without a scheme is
        // passed through as given.
        Uri uri = Uri.parse(info.thumbnail_path);
        if (info.thumbnail_change) {
            // Evicting forces Fresco to reload the file; clearing the flag lets later binds use
            // the cache again.
            Fresco.getImagePipeline().evictFromCache(uri);
            info.thumbnail_change = false;
        }
        thumb.setImageURI(uri);
        // The suffix test is case-sensitive: "clip.mp4" shows the mark, "clip.MP4" does not.
        videoMark.setVisibility(info.absolute_path.endsWith(".mp4") ? View.VISIBLE : View.GONE);
        title.setText(info.title_str);
        date.setText(info.date_str);

        // STATE_NORMAL hides the box; in any other state it is shown, checked only for
        // STATE_SELECTED.
        if (info.checked_state == HistoryFileFragment.RecordFileInfo.STATE_NORMAL) {
            check.setVisibility(View.GONE);
        } else {
            check.setVisibility(View.VISIBLE);
            check.setImageResource(info.checked_state == HistoryFileFragment.RecordFileInfo.STATE_SELECTED
                    ? R.drawable.checked : R.drawable.unchecked);
        }
        return convertView;
    }
}
