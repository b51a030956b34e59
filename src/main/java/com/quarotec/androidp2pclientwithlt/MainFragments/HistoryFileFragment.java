/*
 * Shows the recorded videos and captured images from the record directory as a list, newest first,
 * with a filter for all, video only or image only and an edit mode for selecting, sharing and
 * deleting entries. A CHANGE_TO_REC_LIST_FRAG event triggers StartLoadFiles, which scans the
 * directory on a worker thread, sorts the results, appends them on the main thread and posts
 * LIST_LOAD_FINISHED. That event in turn drives reloadList and an adapter refresh. A FileObserver
 * on the same directory reports newly written files through EventBus, and each one is put at the
 * head of the full list. mRecordFileList holds every entry, and mFilterRecFileList is the
 * adapter's backing list, rebuilt from it whenever the filter or contents change.
 */
package com.quarotec.androidp2pclientwithlt.MainFragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.GlobalData;
import com.quarotec.androidp2pclientwithlt.ImageViewerActivity;
import com.quarotec.androidp2pclientwithlt.P2PApplication;
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.SimpleVideoPlayerActivity;
import com.quarotec.androidp2pclientwithlt.TipDialogs;
import com.quarotec.androidp2pclientwithlt.adapters.RecordFileListAdapter;
import com.quarotec.androidp2pclientwithlt.ext.ResizableImageView;
import com.baoyz.actionsheet.ActionSheet;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.FileUtils;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every list, edit-mode and filter change goes through the main thread: worker threads and the
 * file observer only post to the main looper or EventBus, and the MAIN-mode subscriber Event
 * applies the change.
 */
public class HistoryFileFragment extends Fragment
        implements View.OnClickListener {
    public static final String TAG = "HistoryFileFragment";
    /**
     * The inflated root, kept so onViewCreated can bind views against it.
     */
    private View mView = null;
    /**
     * Created only once StartLoadFiles actually scans the directory, so it stays null until the
     * first scan.
     */
    MFileObserver mRecObserver;

    @BindView(R.id.id_toolbar_normal) RelativeLayout toolbar_normal;
    @BindView(R.id.main_toolbar_iv_left) Button main_toolbar_iv_left;
    @BindView(R.id.toolbar_title) TextView toolbar_title;
    @BindView(R.id.main_toolbar_iv_right) Button main_toolbar_iv_right;
    @BindView(R.id.lv_record_files) ListView lv_record_files;
    @BindView(R.id.tip_empty_list) RelativeLayout tip_empty_list;

    @BindView(R.id.edit_toolbar) RelativeLayout edit_toolbar;

    @BindView(R.id.btn_cancel) LinearLayout  btn_cancel;
    @BindView(R.id.btn_select) LinearLayout  btn_select;
    @BindView(R.id.btn_send) LinearLayout  btn_send;
    @BindView(R.id.btn_delete) LinearLayout  btn_delete;

    @BindView(R.id.btn_cancel_icon) ResizableImageView btn_cancel_icon;
    @BindView(R.id.btn_select_icon) ResizableImageView btn_select_icon;
    @BindView(R.id.btn_send_icon) ResizableImageView btn_send_icon;
    @BindView(R.id.btn_delete_icon) ResizableImageView btn_delete_icon;
    @BindView(R.id.arraw_icon) ResizableImageView arraw_icon;

    @BindView(R.id.btn_cancel_txt) TextView btn_cancel_txt;
    @BindView(R.id.btn_select_txt) TextView btn_select_txt;
    @BindView(R.id.btn_send_txt) TextView btn_send_txt;
    @BindView(R.id.btn_delete_txt) TextView btn_delete_txt;

    Unbinder unbinder;
    /**
     * mRecordFileList is the full newest-first list; mFilterRecFileList is the subset passed once
     * to the adapter, so it must be cleared and refilled in place, never reassigned, or the
     * adapter would keep showing the old object.
     */
    List<RecordFileInfo> mRecordFileList, mFilterRecFileList;
    RecordFileListAdapter mAdapter;
    /**
     * Holds one of the FILTER_ constants; the same values serve as popup menu item ids, so a
     * chosen item id can be stored here unchanged.
     */
    int mFiltertype = 0;
    private static final int FILTER_ALL     = 0;
    private static final int FILTER_IMAGE   = 1;
    private static final int FILTER_VIDEO   = 2;
    /**
     * When true, item clicks toggle selection instead of opening a viewer and the edit toolbar is
     * visible.
     */
    Boolean mIsInEditMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Unregistration happens here rather than in onDestroyView, so the subscriber outlives
     * individual view instances; onViewCreated guards against registering twice.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Resets mIsLoadBefore so the first CHANGE_TO_REC_LIST_FRAG after a new view is created
     * rescans the directory instead of reusing the list cleared by onDestroyView.
     */
    @Override
    public View onCreateView( LayoutInflater inflater,
                              @Nullable  ViewGroup container,
                              @Nullable  Bundle savedInstanceState ) {
        // Fresco is initialized again on every view creation, before the adapter can load any
        // thumbnail.
        Fresco.initialize(getActivity());

        mView = inflater.inflate( R.layout.fragment_history_file,
                container, false );

        mIsLoadBefore = false;

        Log.d(TAG, "HistoryFileFragment onCreateView");

        return mView;
    }

    public static class RecordFileInfo {
        public long timestamp = 0;
        public String absolute_path = "";
        public String title_str = "";
        public String date_str = "";
        public String thumbnail_path = "";
        public boolean thumbnail_change = false;

        /**
         * STATE_NORMAL means not in edit mode; edit mode turns visible NORMAL entries into
         * UNSELECT, and clicks toggle between UNSELECT and SELECTED.
         */
        public static final int STATE_NORMAL    = -1;
        public static final int STATE_UNSELECT  = 0;
        public static final int STATE_SELECTED  = 1;
        public int checked_state = STATE_NORMAL;
    }

    /**
     * Watches one directory for files closed after writing and forwards each file name through
     * EventBus, so the fragment handles it on the main thread rather than the observer's own
     * thread.
     */
    private class MFileObserver extends FileObserver {
        String mWatchDir;
        public MFileObserver(String mfile) {
            super(mfile,FileObserver.CLOSE_WRITE);
            mWatchDir = mfile;
        }
        /**
         * path is the file name relative to the watched directory, which is why the
         * WATCH_DIR_CHANGE handler prepends the record directory itself.
         */
        @Override
        public void onEvent(int event, String path) {
            // 4099: a record file has been written
            EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.WATCH_DIR_CHANGE, path));
        }
    }

    /**
     * Builds the empty lists, adapter and click wiring; the lists are filled later, when a
     * CHANGE_TO_REC_LIST_FRAG event calls StartLoadFiles.
     */
    @Override
    public void onViewCreated( View view, Bundle savedInstanceState) {

        Log.d(TAG, "HistoryFileFragment onViewCreated");

        unbinder = ButterKnife.bind( this, mView );
        // The check matters because the view can be recreated while the fragment, and its
        // registration, survive.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        toolbar_title.setText(getString(R.string.record_and_capture));
        main_toolbar_iv_left.setText(R.string.all);
        main_toolbar_iv_right.setText(R.string.edit);

        mRecordFileList = new ArrayList<RecordFileInfo>();
        mFilterRecFileList = new ArrayList<RecordFileInfo>();
        // The adapter receives the filtered list, so positions reported by the list view index
        // mFilterRecFileList, not mRecordFileList.
        mAdapter = new RecordFileListAdapter(P2PApplication.getInstance(), mFilterRecFileList);

        // With the empty view set, the tip shows automatically whenever the filtered list has no
        // rows, including while a load is still running.
        lv_record_files.setEmptyView(tip_empty_list);
        lv_record_files.setAdapter(mAdapter);
        lv_record_files.setOnItemClickListener(record_file_item_clk_listener);
        lv_record_files.setOnItemLongClickListener(record_file_item_long_clk_listener);

        main_toolbar_iv_right.setOnClickListener(this);
        main_toolbar_iv_left.setOnClickListener(this);
        arraw_icon.setOnClickListener(this);

        btn_cancel.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        btn_select.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // If no load ever ran, mRecObserver is null and the resulting exception is caught and
        // ignored here.
        try{
            mRecObserver.stopWatching();
        } catch (Exception e){
        }

        mRecordFileList.clear();
        mFilterRecFileList.clear();

        unbinder.unbind();
        unbinder = null;
    }

    /**
     * Runs on the main thread, so all three cases may touch the lists and the adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {
        switch (msg._msg_type) {
            case EventMsg.CHANGE_TO_REC_LIST_FRAG: // load record files
                StartLoadFiles();
                break;

            case EventMsg.WATCH_DIR_CHANGE: // a record file has been written
                // The body is a bare file name such as 12345.mp4.
                String file_changed = (String) (msg._msg_body);
                Log.d(TAG, file_changed + " changed.");

                try {
                    // Everything before the first dot is the base name, here 12345; a name without
                    // a dot makes substring throw, and a non-numeric base name makes parseLong
                    // throw, and both are caught below so the file is skipped.
                    String name_str = file_changed.substring(0, file_changed.indexOf("."));

                    long timestamp = Long.parseLong(name_str);
                    SimpleDateFormat df = new SimpleDateFormat( getString(R.string.format_rec_file_name), Locale.getDefault());
                    String date_str = df.format(new Date(timestamp));

                    RecordFileInfo info = new RecordFileInfo();
                    info.timestamp = timestamp;
                    info.absolute_path = GlobalData.storage_dir0 + P2PDefines.RECORD_DIR + "/" + file_changed;
                    // The formatted time must contain a space; the part before the first space
                    // becomes date_str and the part after becomes title_str, otherwise the index
                    // access throws and the file is skipped.
                    info.title_str = date_str.split(" ")[1];
                    info.date_str = date_str.split(" ")[0];
                    info.thumbnail_path = "file://" + GlobalData.storage_dir0 + P2PDefines.RECORD_THUMBNAIL_DIR + "/" + name_str + ".jpg";
                    info.thumbnail_change = true;
                    // A file arriving during edit mode gets an explicit unselected state so it
                    // matches the other rows.
                    if(mIsInEditMode){
                        info.checked_state = RecordFileInfo.STATE_UNSELECT;
                    }

                    // Inserting at the front keeps the newest-first order that the initial scan
                    // establishes by sorting.
                    mRecordFileList.add(0, info);

                    reloadList();
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            // Posted by StartLoadFiles once loaded entries are merged, or at once when a previous
            // scan's list is reused.
            case EventMsg.LIST_LOAD_FINISHED: // record file list changed
                Log.i(TAG, "notifyDataSetChanged, load record file again!");
                reloadList();
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds mFilterRecFileList in the order of mRecordFileList; callers must notify the adapter
     * afterwards. Files ending neither in mp4 nor jpg appear only under FILTER_ALL.
     */
    void reloadList(){
        mFilterRecFileList.clear();

        for(RecordFileInfo r_info: mRecordFileList){
            if(mFiltertype == FILTER_ALL){
                mFilterRecFileList.add(r_info);
            }
            else if(r_info.absolute_path.endsWith("mp4")){
                if(mFiltertype == FILTER_VIDEO){
                    mFilterRecFileList.add(r_info);
                }
            }
            else if(r_info.absolute_path.endsWith("jpg")){
                if(mFiltertype == FILTER_IMAGE){
                    mFilterRecFileList.add(r_info);
                }
            }
        }
    }

    /**
     * Only logs dismissal and the index of the button pressed; it changes no list or mode state.
     */
    ActionSheet.ActionSheetListener
            popup_edit_menu_listener = new ActionSheet.ActionSheetListener() {

        @Override
        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
            Log.d(TAG, "isCancel:"+isCancel);
        }

        @Override
        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
            Log.d(TAG, "onOtherButtonClick:"+index);
        }

    };

    /**
     * A long press outside edit mode enters edit mode with the pressed row already selected;
     * updateEditModeUI then marks every other visible row unselected.
     */
    AdapterView.OnItemLongClickListener
            record_file_item_long_clk_listener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            if(!mIsInEditMode){
                mIsInEditMode = true;

                RecordFileInfo info = mFilterRecFileList.get(position);
                info.checked_state = RecordFileInfo.STATE_SELECTED;

                updateEditModeUI();

                return true;
            }

            // In edit mode the long press is not consumed, so selection is handled by the ordinary
            // click listener.
            return false;
        }
    };

    AdapterView.OnItemClickListener
        record_file_item_clk_listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes the filtered list because that is the adapter's data.
            RecordFileInfo info = mFilterRecFileList.get(position);

            // Outside edit mode the extension picks the viewer activity; a file matching neither
            // suffix does nothing.
            if(!mIsInEditMode) {
                if (info.absolute_path.endsWith("mp4")) {
                    Intent intent = new Intent(getActivity(), SimpleVideoPlayerActivity.class);
                    intent.putExtra("ARG_VIDEO_PATH", info.absolute_path);
                    ActivityUtils.startActivity(intent);
                } else if (info.absolute_path.endsWith("jpg")) {
                    Intent intent = new Intent(getActivity(), ImageViewerActivity.class);
                    intent.putExtra("ARG_IMG_PATH", info.absolute_path);
                    ActivityUtils.startActivity(intent);
                }
            }
            else{
                // Any state other than SELECTED, including NORMAL, becomes SELECTED.
                if (info.checked_state == RecordFileInfo.STATE_SELECTED) {
                    info.checked_state = RecordFileInfo.STATE_UNSELECT;
                } else {
                    info.checked_state = RecordFileInfo.STATE_SELECTED;
                }

                updateEditModeUI();
            }
        }
    };

    /**
     * Set once a directory scan has started, so later list-page events reuse the loaded entries
     * instead of rescanning.
     */
    boolean mIsLoadBefore = false;

    @Override
    public void onClick(View v) {

        // Counted before the switch because the select button needs it to choose between select
        // all and deselect all.
        int selected_cnt = 0;

        for(RecordFileInfo info: mFilterRecFileList){
            if(info.checked_state == RecordFileInfo.STATE_SELECTED){
                selected_cnt ++;
            }
        }

        switch (v.getId()){
            // With no break, a tap on the arrow falls through and opens the same filter popup as
            // the left toolbar button.
            case R.id.arraw_icon:

            case R.id.main_toolbar_iv_left:
                PopupMenu popup_menu = new PopupMenu( v.getContext(), v);
                Menu menu = popup_menu.getMenu();
                // Item ids are the filter constants, and the order arguments place All, then
                // Video, then Image; the current filter is shown checked.
                menu.add(0, FILTER_ALL,0, R.string.all).setCheckable(true).setChecked(mFiltertype == FILTER_ALL);
                menu.add(0, FILTER_VIDEO,1, R.string.only_video).setCheckable(true).setChecked(mFiltertype == FILTER_VIDEO);
                menu.add(0, FILTER_IMAGE,2, R.string.only_image).setCheckable(true).setChecked(mFiltertype == FILTER_IMAGE);

                // Exclusive checkable group, so the three entries behave as radio choices.
                menu.setGroupCheckable(0, true, true);

                popup_menu.show();
                // Attaching the listener after show still works because a choice can only be made
                // after the popup appears.
                popup_menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The item id is stored directly as the filter; for example choosing Only
                        // video gives id 2, FILTER_VIDEO, and the left button's label is updated
                        // to match.
                        mFiltertype = item.getItemId();
                        switch(mFiltertype){
                            case FILTER_ALL:
                                main_toolbar_iv_left.setText(R.string.all);
                                break;

                            case FILTER_IMAGE:
                                main_toolbar_iv_left.setText(R.string.only_image);
                                break;

                            case FILTER_VIDEO:
                                main_toolbar_iv_left.setText(R.string.only_video);
                                break;
                        }

                        reloadList();
                        mAdapter.notifyDataSetChanged();
                        return true;
                    }
                });

                break;

            case R.id.main_toolbar_iv_right:
                // The right button only enters edit mode; pressing it again just refreshes the
                // edit toolbar.
                if(!mIsInEditMode){
                    mIsInEditMode = true;
                }

                updateEditModeUI();

                break;

            case R.id.btn_cancel:
                // Cancel clears checked states across the whole list, not only the visible part.
                mIsInEditMode = false;
                resetNormalUI();
                break;

            case R.id.btn_delete:
                // Nothing is deleted until the user confirms the dialog.
                TipDialogs.showQuestionDialog(getActivity(), getString(R.string.tip), getString(R.string.tip_delete_question), getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Selection is read from the filtered list, so rows hidden by the filter
                        // are never deleted.
                        ArrayList<RecordFileInfo> del_record_list = new ArrayList<>();
                        ArrayList<File> toDelFileList = new ArrayList<>();

                        for(RecordFileInfo info: mFilterRecFileList){
                            if(info.checked_state == RecordFileInfo.STATE_SELECTED){
                                del_record_list.add(info);

                                File f = new File(info.absolute_path);
                                toDelFileList.add(f);
                            }
                        }

                        // Disk deletion runs on a worker thread while the entries are removed from
                        // the lists right away, without waiting for it to finish.
                        new Thread(new Runnable(){
                            @Override
                            public void run() {
                                for(File f:toDelFileList){
                                    FileUtils.delete(f);
                                    String file_name = f.getName();
                                    // The thumbnail shares the file's base name; deleting
                                    // 12345.mp4 also deletes 12345.jpg in the thumbnail directory.
                                    String thumbnail_path = file_name.substring(0, file_name.indexOf("."));
                                    FileUtils.delete( GlobalData.storage_dir0+P2PDefines.RECORD_THUMBNAIL_DIR + "/" + thumbnail_path + ".jpg");
                                }
                            }
                        }).start();

                        // RecordFileInfo does not override equals, so removal matches the same
                        // objects collected above.
                        mRecordFileList.removeAll(del_record_list);

                        reloadList();
                        mAdapter.notifyDataSetChanged();

                        // Edit mode stays on; with nothing selected any more, send and delete are
                        // disabled again.
                        updateEditModeUI();
                    }
                }, getString(R.string.cancel));

                break;

            case R.id.btn_select:
                // If every visible row is selected, the button clears them all; otherwise it
                // selects them all. With an empty list both counts are zero, so the clearing
                // branch runs and changes nothing.
                if(selected_cnt == mFilterRecFileList.size()){
                    for(RecordFileInfo info: mFilterRecFileList){
                        info.checked_state = RecordFileInfo.STATE_UNSELECT;
                    }
                }
                else{
                    for(RecordFileInfo info: mFilterRecFileList){
                        info.checked_state = RecordFileInfo.STATE_SELECTED;
                    }
                }

                updateEditModeUI();
                break;

            case R.id.btn_send:
                ArrayList<Uri> uri_list = new ArrayList<>();

                for(RecordFileInfo info: mFilterRecFileList) {
                    if (info.checked_state == RecordFileInfo.STATE_SELECTED) {
                        File myFile = new File(info.absolute_path);
                        Uri uri = Uri.fromFile(myFile);
                        uri_list.add(uri);
                    }
                }

                Intent intent;

                // A single file uses ACTION_SEND with a MIME type chosen from its extension; zero
                // or several files use ACTION_SEND_MULTIPLE with the generic type.
                if(uri_list.size() == 1){
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, (Parcelable) uri_list.get(0));

                    // getPath can return null, in which case the call throws and the generic type
                    // is used.
                    try {
                        if (uri_list.get(0).getPath().endsWith(".mp4")) {
                            intent.setType("video/*");
                        } else if (uri_list.get(0).getPath().endsWith(".jpg")) {
                            intent.setType("image/*");
                        } else {
                            intent.setType("*/*");
                        }
                    }
                    catch (Exception e){
                        intent.setType("*/*");
                    }
                }
                else{
                    intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uri_list );
                    intent.setType("*/*");
                }

                ActivityUtils.startActivity(intent);
                break;
        }
    }

    /**
     * Resets checked states for all entries, including those hidden by the current filter.
     */
    void resetNormalUI(){
        // Unlike updateEditModeUI, this walks mRecordFileList, which is why rows hidden by the
        // filter are reset too.
        edit_toolbar.setVisibility(View.GONE);

        Iterator<RecordFileInfo> iterator = mRecordFileList.iterator();
        while (iterator.hasNext()) {
            iterator.next().checked_state = RecordFileInfo.STATE_NORMAL;
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Applies the edit-mode state to the toolbar. In edit mode, send and delete are enabled only
     * while at least one visible row is selected, and the select button label reflects whether all
     * visible rows are selected.
     */
    void updateEditModeUI(){

        if(mIsInEditMode) {
            edit_toolbar.setVisibility(View.VISIBLE);

            // items in normal state become unselected; count the selected ones
            int cnt = 0;
            for(RecordFileInfo info: mFilterRecFileList){
                if(info.checked_state == RecordFileInfo.STATE_NORMAL){
                    info.checked_state = RecordFileInfo.STATE_UNSELECT;
                }
                if(info.checked_state == RecordFileInfo.STATE_SELECTED){
                    cnt++;
                }
            }

            // Disabled views receive no clicks, so the send and delete handlers are not reached
            // while cnt is zero.
            if (cnt > 0) {
                btn_send.setEnabled(true);

                btn_send_txt.setTextColor(getResources().getColor(R.color.file_edit_enable));
                btn_send_icon.setImageResource(R.drawable.file_send);

                btn_delete.setEnabled(true);
                btn_delete_txt.setTextColor(getResources().getColor(R.color.file_edit_enable));
                btn_delete_icon.setImageResource(R.drawable.file_delete);
            } else {
                btn_send.setEnabled(false);

                btn_send_txt.setTextColor(getResources().getColor(R.color.file_edit_disable));
                btn_send_icon.setImageResource(R.drawable.file_send_disable);

                btn_delete.setEnabled(false);
                btn_delete_txt.setTextColor(getResources().getColor(R.color.file_edit_disable));
                btn_delete_icon.setImageResource(R.drawable.file_delete_disable);
            }

            // For example, 3 visible rows all selected gives true and the label reads deselect,
            // while 2 of 3 gives select all; an empty visible list also gives true.
            boolean fac = cnt == mFilterRecFileList.size();

            if (fac) {
                btn_select_txt.setText(R.string.deselect);
            } else {
                btn_select_txt.setText(R.string.select_all);
            }

            mAdapter.notifyDataSetChanged();
        }
        else{
            edit_toolbar.setVisibility(View.GONE);
        }
    }

    /**
     * Starts or reuses the record list. A previous non-empty scan is reused by reposting
     * LIST_LOAD_FINISHED; otherwise the watcher is restarted, the list is cleared and the
     * directory is scanned in the background.
     */
    private void StartLoadFiles(){
        // An earlier scan that found nothing does not count, so an empty directory is rescanned
        // each time this runs.
        if(mIsLoadBefore && mRecordFileList.size() > 0 ) {
            // 4101: record file list changed
            EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.LIST_LOAD_FINISHED, ""));
            return;
        }

        Log.d(TAG, "Record file monitor start.");

        // monitor new captured files
        if(mRecObserver != null){
            // Stopping the previous watcher keeps a single observer reporting each new file.
            mRecObserver.stopWatching();
        }
        // The watcher starts before the scan, so a file written during the scan can arrive through
        // both the watcher and the scan.
        mRecObserver = new MFileObserver(GlobalData.storage_dir0+P2PDefines.RECORD_DIR);
        mRecObserver.startWatching();
        mIsLoadBefore = true;
        // Clearing happens on the main thread before the worker starts, so the merge below appends
        // to an empty list.
        mRecordFileList.clear();

        // load old files
        new Thread(new Runnable(){
            @Override
            public void run() {
                // Runs off the main thread because listing and parsing a large directory can take
                // a while.
                List<File> dir_files = FileUtils.listFilesInDir( GlobalData.storage_dir0+P2PDefines.RECORD_DIR);

                // A null listing ends the load without posting LIST_LOAD_FINISHED, so the list
                // stays empty.
                if(dir_files == null){
                    return;
                }

                final List<RecordFileInfo> loaded_list = new ArrayList<RecordFileInfo>();
                for(File rec_file:dir_files){
                    // Subdirectories are skipped; each file is parsed in its own try, so one
                    // malformed name drops only that file.
                    if( rec_file.isFile()) {
                        try{
                            // Uses the same name rules as the watcher: the base name before the
                            // first dot must be a millisecond count.
                            String name_str = rec_file.getName().substring(0, rec_file.getName().indexOf("."));

                            long timestamp = Long.parseLong( name_str);
                            SimpleDateFormat df = new SimpleDateFormat( P2PApplication.getInstance().getString(R.string.format_rec_file_name), Locale.getDefault());
                            String date_str = df.format(new Date(timestamp));

                            RecordFileInfo info = new RecordFileInfo();
                            info.timestamp = timestamp;
                            info.absolute_path = rec_file.getAbsolutePath();
                            
                            // The format string comes from the application instance because this
                            // runs on a worker thread.
                            info.title_str = date_str.split(" ")[1];
                            info.date_str = date_str.split(" ")[0];
                            info.thumbnail_path = "file://" + GlobalData.storage_dir0+P2PDefines.RECORD_THUMBNAIL_DIR+"/"+name_str+".jpg";
                            info.thumbnail_change = true;
                            loaded_list.add(info);
                            Log.d(TAG, info.absolute_path);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }

                // Sorts newest first: for t1=200 and t2=100 the comparator returns -1, so 200
                // comes before 100.
                Collections.sort(loaded_list, new Comparator<RecordFileInfo>() {
                    @Override
                    public int compare(RecordFileInfo t1, RecordFileInfo t2) {
                        if(t1.timestamp < t2.timestamp) return 1;
                        else if(t1.timestamp == t2.timestamp) return 0;
                        else return -1;
                    }
                });

                // Results are merged and handed back as a 4101 event on the main thread, so that
                // list changes, filtering and adapter refresh happen there.
                new Handler(Looper.getMainLooper()).post(new Runnable(){
                    @Override
                    public void run() {
                        // Appending after the clear done earlier yields the sorted order, with any
                        // watcher entries added meanwhile ahead of it.
                        mRecordFileList.addAll(loaded_list);
                        try{
                            EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.LIST_LOAD_FINISHED, ""));
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }
}
