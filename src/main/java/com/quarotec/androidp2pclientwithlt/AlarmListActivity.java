/*
 * Shows the alarm history of one device as a two-column timeline and opens live or recorded video
 * when an entry is tapped. Launch extras set the device, its channel count, the credentials and
 * whether cloud service is bought. Without cloud, alarms are read once from the local database
 * table. With cloud, alarms are fetched one day at a time on a background thread, which posts its
 * result back through EventBus. Both sources, plus live alarm events, feed mAlarmList, and
 * loadFilteredList rebuilds the shown list from it under the current type filter, newest first,
 * paging back at most to seven days before the first day loaded.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.quarotec.androidp2pclientwithlt.LTPush.TestLTAliMessageReceiver;
import com.quarotec.androidp2pclientwithlt.adapters.AlarmListTimeLineAdapter;
import com.quarotec.androidp2pclientwithlt.dataStore.DBService;
import com.quarotec.androidp2pclientwithlt.ext.ResizableImageView;
import com.quarotec.androidp2pclientwithlt.model.LTOrderCloudReqModel;
import com.quarotec.androidp2pclientwithlt.other.MyTimeLineItemDecoration;
import com.blankj.utilcode.util.ActivityUtils;
import com.jaeger.library.StatusBarUtil;
import com.kongzue.dialog.v2.MessageDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import glnk.cloud.AliOSSConfigSource4;
import glnk.cloud.AliOSSSourceCB;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers with both the default EventBus and TestLTAliMessageReceiver.alarmEventBus in onCreate
 * and unregisters from both in onDestroy; Event handles messages from either bus.
 */
public class AlarmListActivity extends BaseActivity implements View.OnClickListener,OnRefreshLoadMoreListener {
    private final String TAG = "AlarmListActivity";

    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right_ll)
    LinearLayout main_toolbar_iv_right_ll;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;
    @BindView(R.id.id_toolbar_normal)
    RelativeLayout toolbar_normal;
    @BindView(R.id.right_arrow)
    ResizableImageView right_arrow;
    @BindView(R.id.id_alarmListView)
    RecyclerView alarmListView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;

    @BindView(R.id.tv_buy_cloud_tip)
    TextView tv_buy_cloud_tip;
    @BindView(R.id.icon_question)
    TextView icon_question;
    @BindView(R.id.btn_buy_cloud)
    TextView btn_buy_cloud;

    @BindView(R.id.empty_view)
    RelativeLayout empty_view;

    Typeface mIconfont;
    /**
     * Full, unfiltered set of alarms gathered from the database, cloud day loads and live events;
     * its order doesn't matter because loadFilteredList sorts its own copy.
     */
    ArrayList<TestLTAliMessageReceiver.DeviceAlarm> mAlarmList = new ArrayList<>();
    /**
     * Passed to the adapter in onCreate; loadFilteredList clears and refills this same object in
     * place before notifying the adapter, so it must not be reassigned.
     */
    LinkedList<TestLTAliMessageReceiver.DeviceAlarm> mFilteredAlarmList = new LinkedList<>();
    String mGid = "";
    int mChnNum = 1;
    String mUsername = "";
    String mPassword = "";
    String mTitle = "";
    boolean mIsBuyCloud = false;
    boolean mIsShared = false;
    /**
     * True until the first loadFilteredList call, which then stops the initial refresh animation
     * and disables pulling.
     */
    boolean mIsFirstLoad = true;
    int mFilterType = 0;// 0-all, 1-only_motion, 2-io_alarm, 3-other_alarm,
    /**
     * These values double as the popup menu item ids, so the id of the chosen item is stored
     * straight into mFilterType.
     */
    private static final int FILTER_ALL = 0;
    private static final int FILTER_MOTION = 1;
    private static final int FILTER_IO = 2;
    private static final int FILTER_OTHER = 3;
    AlarmListTimeLineAdapter mAdapter;

    /**
     * Time of the last accepted timeline tap, used to drop taps that come within one second of it.
     */
    long lastItemClickTime = 0;

    public static final String ARG_GID = "ARG_GID";
    public static final String ARG_CHN_NUM = "ARG_CHN_NUM";
    public static final String ARG_USERNAME = "ARG_USERNAME";
    public static final String ARG_PWD = "ARG_PWD";
    public static final String ARG_TITLE = "ARG_TITLE";
    public static final String ARG_IS_BUY_CLOUD = "ARG_IS_BUY_CLOUD";
    public static final String ARG_IS_SHARED_BY_OTHER = "ARG_IS_SHARED_BY_OTHER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);
        setContentView(R.layout.activity_alarm_list);
        ButterKnife.bind(this);

        EventBus.getDefault().register(this);

        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);
        icon_question.setTypeface(mIconfont);
        main_toolbar_iv_left.setText(R.string.icon_back);
        toolbar_title.setText(R.string.alarm_list);
        main_toolbar_iv_left.setOnClickListener(this);
        main_toolbar_iv_right.setOnClickListener(this);
        right_arrow.setOnClickListener(this);
        btn_buy_cloud.setOnClickListener(this);
        icon_question.setOnClickListener(this);
        tv_buy_cloud_tip.setOnClickListener(this);

        alarmListView.setLayoutManager(new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL));
        alarmListView.addItemDecoration(new MyTimeLineItemDecoration(this, 80));

        mGid = getIntent().getStringExtra(ARG_GID);
        // Keeps mGid non-null; it is the database query argument, is compared with incoming alarm
        // gids and is passed on in every launch intent.
        if (mGid == null){
            mGid = "";
        }
        mChnNum = getIntent().getIntExtra(ARG_CHN_NUM, 1);
        mUsername = getIntent().getStringExtra(ARG_USERNAME);
        mPassword = getIntent().getStringExtra(ARG_PWD);
        mTitle = getIntent().getStringExtra(ARG_TITLE);
        mIsBuyCloud = getIntent().getBooleanExtra(ARG_IS_BUY_CLOUD, false);
        mIsShared = getIntent().getBooleanExtra(ARG_IS_SHARED_BY_OTHER, false);
        // A device shared by someone else is treated as having no cloud service, so it always
        // takes the local-database path and never opens cloud playback.
        if (mIsShared)
            mIsBuyCloud = false;
        if (mTitle != null){
            toolbar_title.setText(mTitle + " " + getString(R.string.alarm_list));
        }else {
            mTitle = "";
        }

        mAdapter = new AlarmListTimeLineAdapter(this,
                mFilteredAlarmList, new AlarmListTimeLineAdapter.OnTimeLineListener() {
            @Override
            public void OnTimeLineItemClick(int ch, long alarmTime) {
                Log.d(TAG, "Click ch:" + ch);
                long now = System.currentTimeMillis();
                // A second tap less than 1000 ms after the last accepted one is ignored, so one
                // double tap cannot start two player screens.
                if (now - lastItemClickTime < 1000){
                    return;
                }
                lastItemClickTime = now;
                // Alarms older than ten minutes open playback; newer ones open the live view. For
                // an alarm at 12:00:00 tapped at 12:15:00, 15 min is over 10 min, so playback is
                // asked to start at 11:59:55, five seconds before the alarm.
                if (now > alarmTime + 10 * 60 * 1000){
                    long wantPlayTime = alarmTime - 5 * 1000;
                    // Cloud playback is chosen only with bought cloud service and a channel of 0
                    // or below; every other older alarm goes to SD-card playback.
                    if (mIsBuyCloud && ch <= 0) {
                        Intent intent = new Intent(AlarmListActivity.this, LT_CloudPlaybackActivity.class);
                        intent.putExtra("ARG_TITLE", mTitle);
                        intent.putExtra("ARG_GID", mGid);
                        intent.putExtra("ARG_WANT_PLAY_TIME", wantPlayTime);
                        ActivityUtils.startActivity(intent);
                    }else {
                        Intent intent = new Intent(AlarmListActivity.this, LTSDCardPlaybackActivity.class);
                        intent.putExtra("ARG_PLAY_TITLE", mTitle);
                        intent.putExtra("ARG_SERIAL_ID", mGid);
                        intent.putExtra("ARG_PLAY_USERNAME", mUsername);
                        intent.putExtra("ARG_PLAY_PASSWORD", mPassword);
                        intent.putExtra("ARG_WANT_PLAY_TIME", wantPlayTime);
                        // A negative channel means none was parsed from the stored type text, so
                        // the channel extra is left out.
                        if (ch >= 0)
                            intent.putExtra("ARG_PLAY_CHANNEL", ch);
                        ActivityUtils.startActivity(intent);
                    }
                }else {
                    // Channel 0 or above opens the multi-channel realplay screen on that channel;
                    // a negative channel opens the single-device realplay screen.
                    if (ch >= 0) {
                        Intent intent = new Intent(AlarmListActivity.this, LTP2pNVRRealplayActivity.class);
                        intent.putExtra("ARG_PLAY_TITLE", mTitle);
                        intent.putExtra("ARG_SERIAL_ID", mGid);
                        intent.putExtra("ARG_PLAY_USERNAME", mUsername);
                        intent.putExtra("ARG_PLAY_PASSWORD", mPassword);
                        intent.putExtra("ARG_PLAY_CHANNEL", ch);
                        ActivityUtils.startActivity(intent);
                    }else {
                        Intent intent = new Intent(AlarmListActivity.this, LTP2pRealplayActivity2.class);
                        intent.putExtra("ARG_PLAY_TITLE", mTitle);
                        intent.putExtra("ARG_SERIAL_ID", mGid);
                        intent.putExtra("ARG_PLAY_USERNAME", mUsername);
                        intent.putExtra("ARG_PLAY_PASSWORD", mPassword);
                        ActivityUtils.startActivity(intent);
                    }
                }
            }
        });
        alarmListView.setAdapter(mAdapter);

        TestLTAliMessageReceiver.alarmEventBus.register(this);

        mRefreshLayout.setOnRefreshLoadMoreListener(this);

        // When last_login_type is -1 nothing is loaded, and the non-cancelable dialog below closes
        // the screen once OK is pressed.
        if (GlobalData.last_login_type != -1) {
            if (!mIsBuyCloud) {
                mRefreshLayout.setEnableRefresh(false);
                mRefreshLayout.setEnableLoadMore(false);
                mAlarmList.clear();
                // Passing channel 999 skips only rows whose stored channel parses to 999, and the
                // range from 0 to one minute past now takes every other stored alarm of this
                // device.
                loadLocalAlarmList(999, 0, new Date().getTime() + 60000);
                loadFilteredList();
                if(mIsShared){
                    tv_buy_cloud_tip.setText("");
                    btn_buy_cloud.setVisibility(View.GONE);
                    icon_question.setVisibility(View.GONE);
                }
            }else {
                tv_buy_cloud_tip.setText(R.string.tip_all_ready_cloud);
                btn_buy_cloud.setVisibility(View.GONE);
                icon_question.setVisibility(View.GONE);
                // Starts the refresh spinner; the first loadFilteredList call stops it through
                // mIsFirstLoad.
                mRefreshLayout.autoRefresh(400, 250, 1, true);

                // The cloud window begins at the day from getTimesmorning and ends seven
                // day-lengths earlier; stepping down one day while mCurrentCloudLoadDay is above
                // mEndCloudLoadDay loads at most eight days, the starting day and the seven before
                // it.
                mCurrentCloudLoadDay = ExtraFunction.getTimesmorning();
                mStartCloudLoadDay = mCurrentCloudLoadDay;
                mEndCloudLoadDay = mCurrentCloudLoadDay - ExtraFunction.getADayDurationInMillis()*7;

                loadCloudAlarmList(mCurrentCloudLoadDay);
            }
        }else {
            MessageDialog.show(this, getString(R.string.tip), getString(R.string.tip_alarm_disable_when_unlog),
                    getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setCanCancel(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TestLTAliMessageReceiver.alarmEventBus.unregister(this);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {
        switch (msg._msg_type) {
            case EventMsg.LT_ALARM_COMMING: {
                // Live alarms are dropped when last_login_type is -1, and only alarms whose gid
                // equals this screen's device are added; a failed cast or a null gid is caught and
                // logged.
                if (GlobalData.last_login_type != -1) {
                    try {
                        TestLTAliMessageReceiver.DeviceAlarm deviceAlarm = (TestLTAliMessageReceiver.DeviceAlarm) (msg._msg_body);
                        if (deviceAlarm.gid.equals(mGid)) {
                            updateAlarmList(deviceAlarm);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
            case EventMsg.LT_CLOUD_EVENTS_COME: {
                LinkedList<AlarmEventFrag> eventsList = (LinkedList<AlarmEventFrag>) (msg._msg_body);
                // Multi-channel devices also get the local alarms of the day being loaded, from
                // mCurrentCloudLoadDay up to one millisecond before the next day; channel 0 rows
                // are skipped, and the cloud events below are all stored with ch 0.
                if (mChnNum > 1){
                    //多通道加载本地报警列表
                    loadLocalAlarmList(0, mCurrentCloudLoadDay, mCurrentCloudLoadDay + ExtraFunction.getADayDurationInMillis() - 1);
                    if (mAlarmList.size() > 0)
                        loadFilteredList();
                }
                // An empty day still inside the window starts the next older day at once, so one
                // pull keeps walking back until a day has events or the window is used up;
                // finishLoadMore is called only on the else path. If days D and D-1 are empty, D,
                // D-1 and D-2 are fetched as a chain from one pull.
                if (eventsList.size() == 0 && mCurrentCloudLoadDay > mEndCloudLoadDay){
                    Log.i(TAG, "Nothing searched");
                    mCurrentCloudLoadDay -= ExtraFunction.getADayDurationInMillis();
                    loadCloudAlarmList(mCurrentCloudLoadDay);
                }else {
                    Log.i(TAG, "eventsList.size():" + eventsList.size());
                    mRefreshLayout.finishLoadMore();
                    //处理有数据的情况
                    int insertIndex = mAlarmList.size();
                    for (int i = 0; i < eventsList.size(); i++) {
                        try {
                            TestLTAliMessageReceiver.DeviceAlarm deviceAlarm = new TestLTAliMessageReceiver.DeviceAlarm();
                            deviceAlarm.gid = mGid;
                            // On multi-channel devices cloud events get channel 0, which sends a
                            // tap on an old event to cloud playback when cloud service is bought.
                            if (mChnNum > 1)
                                deviceAlarm.ch = 0;
                            deviceAlarm.alarmTime = eventsList.get(i).timestamp;
                            deviceAlarm.startAlarmTime = eventsList.get(i).timestamp;
                            deviceAlarm.alarmType = eventsList.get(i).nAlarmType;
                            deviceAlarm.deviceName = "";
                            mAlarmList.add(insertIndex, deviceAlarm);
                            Log.d(TAG, " add alarm " + deviceAlarm.alarmTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    loadFilteredList();
                }
            }
            break;
            default:
                break;
        }
    }


    @Override
    public void onRefresh(RefreshLayout refreshLayout){
        Log.i(TAG, "onRefresh");
    }
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        Log.i(TAG, "onLoadMore");
        if (mCurrentCloudLoadDay > mEndCloudLoadDay){
            mCurrentCloudLoadDay -= ExtraFunction.getADayDurationInMillis();
            loadCloudAlarmList(mCurrentCloudLoadDay);
        }else {
            mRefreshLayout.finishLoadMore();
        }
    }

    //加载本地报警
    void loadLocalAlarmList(int channel, long startAlarmTime, long endAlarmTime){
        ArrayList list = new ArrayList();
        String cmd = "select * from tb_alarm_list where _gid=?";
        DBService.getDefault().queryAlarmList(list, cmd,
                new String[]{mGid});

        for (int i = 0; i < list.size(); i++) {
            try {
                // Stored times are whole seconds; they are multiplied by 1000 below before being
                // compared with the millisecond bounds.
                int alarmTime = Integer.parseInt(((HashMap) list.get(i)).get("_alarm_time").toString());
                String gid = ((HashMap) list.get(i)).get("_gid").toString();
                String alarmTypeStr = ((HashMap) list.get(i)).get("_alarm_type").toString();
                int alarmType = 0;
                int alarmCh = -1;
                // A type such as "[CH3]motion_detect" leaves "3]motion_detect" after the prefix;
                // the first non-digit is at k=1, so "3" is parsed and lowered to channel 2. If no
                // non-digit follows, the channel stays -1, and a non-digit right after the prefix
                // makes parseInt fail, so the row is dropped.
                if (alarmTypeStr.startsWith("[CH")) {
                    String chStrTable = alarmTypeStr.substring("[CH".length());
                    int k;
                    for (k = 0; k < chStrTable.length(); k++) {
                        if (!(chStrTable.charAt(k) >= '0' && chStrTable.charAt(k) <= '9')) {
                            alarmCh = Integer.parseInt(chStrTable.substring(0, k)) - 1;        //本地存储的时候是从1开始的，所以这里要-1从0开始
                            break;
                        }
                    }
                }

                // The words are tested in this order and the first one found wins, so text holding
                // both motion_detect and io_alarm counts as motion.
                if (alarmTypeStr.contains("motion_detect")) {
                    alarmType = 2;
                } else if (alarmTypeStr.contains("human_detect")) {
                    alarmType = 32;
                } else if (alarmTypeStr.contains("ip_conflict")) {
                    alarmType = 0;
                } else if (alarmTypeStr.contains("io_alarm")) {
                    alarmType = 22;
                } else if (alarmTypeStr.contains("sd_unplug")) {
                    alarmType = 16;
                } else if (alarmTypeStr.contains("temperature")) {
                    alarmType = 11;
                } else if (alarmTypeStr.contains("humility")) {
                    alarmType = 12;
                } else {
                    continue;
                }

                // Lets the caller exclude one channel: Event passes 0 for multi-channel day loads,
                // onCreate passes 999.
                if (channel == alarmCh)
                    continue;

                long timeStamp = alarmTime * 1000L;
                if (timeStamp >= startAlarmTime && timeStamp <= endAlarmTime) {
                    TestLTAliMessageReceiver.DeviceAlarm deviceAlarm = new TestLTAliMessageReceiver.DeviceAlarm();
                    deviceAlarm.gid = gid;
                    deviceAlarm.ch = alarmCh;
                    deviceAlarm.alarmTime = timeStamp;
                    deviceAlarm.startAlarmTime = timeStamp;
                    deviceAlarm.alarmType = alarmType;
                    deviceAlarm.deviceName = "";
                    // Prepending reverses the table order, which loadFilteredList undoes by
                    // sorting.
                    mAlarmList.add(0, deviceAlarm);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Day cursor for cloud paging: mCurrentCloudLoadDay is the day last requested,
     * mStartCloudLoadDay the first one, mEndCloudLoadDay the oldest allowed.
     */
    long mCurrentCloudLoadDay = 0;
    long mStartCloudLoadDay = 0;
    long mEndCloudLoadDay = 0;
    //加载云端报警列表
    void loadCloudAlarmList(final long timesmorning){
        // Each call runs on a new thread because it sleeps while the search runs; the result comes
        // back only through the EventBus post at the end.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Calendar alarmCalendar = Calendar.getInstance();
                alarmCalendar.setTimeInMillis(timesmorning);
                final int searchYear = alarmCalendar.get(Calendar.YEAR);
                // Calendar months run 0 to 11, while the date string and MyAliOSSSource use 1 to
                // 12; MyAliOSSSource subtracts the one again when it builds timestamps.
                final int searchMon = alarmCalendar.get(Calendar.MONTH) + 1;//初始值 [0 ~ 11] +1
                final int searchDay = alarmCalendar.get(Calendar.DAY_OF_MONTH);
                LinkedList<AlarmEventFrag> alarmEventFragsList = new LinkedList<>();
                MyAliOSSSource aliOSSSource = new MyAliOSSSource(alarmEventFragsList,
                        LTCloudDefines.ALI_CONFIG_TYPE_ALARM, searchYear, searchMon, searchDay);
                AliOSSConfigSource4 aliOSSConfigSource4 = new AliOSSConfigSource4(aliOSSSource);

                // Builds the day key as a four-digit year followed by two-digit month and day, so
                // month 3 and day 7 become "03" and "07".
                String dateStr = String.format("%04d%02d%02d", searchYear, searchMon, searchDay);
                Log.i(TAG, "begin search " + dateStr + " gid:" + mGid);
                int setMetaRet = aliOSSConfigSource4.setMetaData(mGid, 0, dateStr, LTCloudDefines.ALI_CONFIG_TYPE_ALARM);
                if (setMetaRet == 0) {
                    int startRet = aliOSSConfigSource4.start();
                    Log.i(TAG, "aliOSSConfigSource4.start():" + startRet);
                    // Checks at most eight times, a second apart, whether onEnds has set
                    // mOnEnsSend, then stops the source either way; events already added stay in
                    // alarmEventFragsList.
                    int ensRecheckCount = 8;
                    while (ensRecheckCount-- > 0) {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (aliOSSSource.mOnEnsSend) {
                            break;
                        }
                    }


                    aliOSSConfigSource4.stop();
                } else {
                    Log.e(TAG, "aliOSSConfigSource4.setMetaData fail??");
                }
                // Posted even when setMetaData fails or the wait runs out, so Event always
                // receives a list, possibly empty, and can move to the next day or close the
                // spinner.
                EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.LT_CLOUD_EVENTS_COME, alarmEventFragsList));
            }
        }).start();
    }

    /**
     * Rebuilds the shown list from mAlarmList under mFilterType, sorts it newest first, notifies
     * the adapter and shows the empty view when nothing matches.
     */
    void loadFilteredList(){
        mFilteredAlarmList.clear();
        if (mFilterType == FILTER_ALL){
            mFilteredAlarmList.addAll(mAlarmList);
        }else {
            for (TestLTAliMessageReceiver.DeviceAlarm a : mAlarmList){
                // Types 2 and 32 fall under the motion filter, 22 under IO, and any other value, 0
                // included, under other; FILTER_ALL copies everything without checks.
                switch (a.alarmType){
                    case 2:
                    case 32:{
                        if (mFilterType == FILTER_MOTION){
                            mFilteredAlarmList.add(a);
                        }
                    }break;
                    case 22:{
                        if (mFilterType == FILTER_IO){
                            mFilteredAlarmList.add(a);
                        }
                    }break;

                    default:{
                        if (mFilterType == FILTER_OTHER){
                            mFilteredAlarmList.add(a);
                        }
                    }break;
                }
            }
        }

        Comparator<TestLTAliMessageReceiver.DeviceAlarm> mComparator = new Comparator<TestLTAliMessageReceiver.DeviceAlarm>() {
            @Override
            public int compare(TestLTAliMessageReceiver.DeviceAlarm o1, TestLTAliMessageReceiver.DeviceAlarm o2) {
                // Returning 1 when o1 is older places it after o2, giving descending order; times
                // 100 and 200 sort as 200, 100. Collections.sort is stable, so equal times keep
                // their filtered order.
                if (o1.alarmTime < o2.alarmTime) {
                    return 1;
                } else if (o1.alarmTime == o2.alarmTime) {
                    return 0;
                } else {
                    return -1;
                }
            }
        };
        Collections.sort(mFilteredAlarmList, mComparator);
        mAdapter.notifyDataSetChanged();

        if (mFilteredAlarmList.size() == 0){
            empty_view.setVisibility(View.VISIBLE);
        }else {
            empty_view.setVisibility(View.GONE);
        }

        // Runs once: the first rebuild, from local or cloud data, ends the refresh started by
        // autoRefresh and disables pull-to-refresh for the rest of the screen's life.
        if (mIsFirstLoad) {
            mIsFirstLoad = false;
            //第一次加载完成后结束刷新
            mRefreshLayout.finishRefresh();
            mRefreshLayout.setEnableRefresh(false);
            Log.d(TAG, "alarmListView scroll");
        }
    }

    //更新报警列表
    void updateAlarmList(TestLTAliMessageReceiver.DeviceAlarm deviceAlarm){
        // Every live alarm goes into the full list; loadFilteredList shows it under the filter
        // that matches its type.
        mAlarmList.add(0, deviceAlarm);
        loadFilteredList();
    }

    @Override
    public void onClick(View view) {
        // Clicks from the toolbar buttons, the arrow and the cloud tip views all arrive here and
        // are told apart by view id.
        switch (view.getId()) {
            case R.id.main_toolbar_iv_left: {
                finish();
            }
            break;
            case R.id.tv_buy_cloud_tip:
            case R.id.icon_question: {
                TipDialogs.showNormalInfoDialog(AlarmListActivity.this, getString(R.string.tip),
                        getString(R.string.tip_buy_cloud_qus));
            }
            break;
            case R.id.btn_buy_cloud: {
                LTOrderCloudReqModel orderCloudReqModel = new LTOrderCloudReqModel();
                orderCloudReqModel.setUa(GlobalData.loginUserName);
                orderCloudReqModel.setDevno(mGid);
                // wtoken is the current time in whole seconds as text; the model is turned into
                // JSON, passed through lt_encode, and the result is appended as the c parameter of
                // the order page opened in the web view, after which this screen closes.
                orderCloudReqModel.setWtoken("" + System.currentTimeMillis() / 1000);
                String orderCloudJson = LTUserClient.getInstance().lt_encode(JSON.toJSONString(orderCloudReqModel), "ENCODE_KEY_PLACEHOLDER");
                String url = "https://cloud-order.example/sto_index_2.php?c=" + orderCloudJson;
                Log.d(TAG, "src json:" + JSON.toJSONString(orderCloudReqModel));
                Intent intent = new Intent(AlarmListActivity.this, CloudWebViewActivity.class);
                intent.putExtra("ARG_TITLE", mTitle);
                intent.putExtra("ARG_URL", url);
                intent.putExtra("ARG_GID", mGid);
                ActivityUtils.startActivity(intent);
                finish();
            }
            break;
            case R.id.main_toolbar_iv_right:
            case R.id.right_arrow:{
                PopupMenu popup = new PopupMenu(view.getContext(), view);
                Menu menu = popup.getMenu();
                // Each item's id and order equal its filter constant, and the item for the current
                // filter is shown checked.
                menu.add(Menu.NONE, FILTER_ALL, FILTER_ALL, R.string.all).setCheckable(true).setChecked(mFilterType == FILTER_ALL);
                menu.add(Menu.NONE, FILTER_MOTION, FILTER_MOTION, R.string.only_motion).setCheckable(true).setChecked(mFilterType == FILTER_MOTION);
                menu.add(Menu.NONE, FILTER_IO, FILTER_IO, R.string.io_alarm).setCheckable(true).setChecked(mFilterType == FILTER_IO);
                menu.add(Menu.NONE, FILTER_OTHER, FILTER_OTHER, R.string.other_alarm).setCheckable(true).setChecked(mFilterType == FILTER_OTHER);

                // Makes the four items one exclusive group, so only one shows as checked at a
                // time.
                menu.setGroupCheckable(Menu.NONE, true, true);

                popup.show();
                // Picking an item stores its id as the filter and rebuilds the list at once.
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        mFilterType = menuItem.getItemId();
                        loadFilteredList();
                        return true;
                    }
                });
            }
            break;
        }
    }

    /**
     * One alarm parsed from a cloud day file, holding its time in milliseconds and the event
     * number that Event copies into DeviceAlarm.alarmType.
     */
    static class AlarmEventFrag {
        public long timestamp;
        public int nAlarmType;

        public AlarmEventFrag(long timestamp, int nAlarmType) {
            this.timestamp = timestamp;
            this.nAlarmType = nAlarmType;
        }
    }

    //获取文件数据回调，每次检索都需要重新定义回调
    class MyAliOSSSource extends AliOSSSourceCB {
        /**
         * This is the same list object that loadCloudAlarmList posts when its wait ends, so events
         * for the searched day are appended straight into the posted result.
         */
        List<AlarmEventFrag> alarmEventFragsList;
        public boolean recListGot = false;
        public boolean alarmListGot = false;
        int mSearchType;
        int mYear;
        int mMon;
        int mDay;

        public MyAliOSSSource(List<AlarmEventFrag> alarmEventFragsList, int mSearchType, int year, int mon, int day) {
            this.alarmEventFragsList = alarmEventFragsList;
            this.mSearchType = mSearchType;
            mYear = year;
            mMon = mon;
            mDay = day;
        }

        @Override
        public void onFileLength(int length) {
            Log.d(TAG, "onFileLength:" + length);
        }

        @Override
        public void onFileData(byte[] data) {
            // Decodes the bytes with the platform default charset and expects one record per call;
            // with the searched day's date, "9:22:26--1" becomes that day at 09:22:26 local time
            // with event 1.
            String alarmInfoStr = new String(data);
            Log.d(TAG, "onFileData:" + alarmInfoStr);
            try {
                if (mSearchType == LTCloudDefines.ALI_CONFIG_TYPE_ALARM) {
                    // 格式如下 时:分:秒--事件
                    // 比如9:22:26--1
                    String[] strs = alarmInfoStr.split("--");
                    String[] sHMS = strs[0].split(":");
                    int nHour = Integer.parseInt(sHMS[0]);
                    int nMin = Integer.parseInt(sHMS[1]);
                    int nSec = Integer.parseInt(sHMS[2]);
                    int nAlarmEvent = 0;
                    // A bad or missing event number drops the record; a bad time part throws into
                    // the outer catch and is dropped the same way.
                    try {
                        nAlarmEvent = Integer.parseInt(strs[1]);
                    } catch (Exception err) {
                        err.printStackTrace();
                        return;
                    }
                    // Starts from the current instant and overwrites only the date, hour, minute
                    // and second, so the millisecond field keeps the current clock's value.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, mYear);
                    calendar.set(Calendar.MONTH, mMon - 1);
                    calendar.set(Calendar.DAY_OF_MONTH, mDay);
                    calendar.set(Calendar.HOUR_OF_DAY, nHour);
                    calendar.set(Calendar.MINUTE, nMin);
                    calendar.set(Calendar.SECOND, nSec);
                    alarmEventFragsList.add(new AlarmEventFrag(calendar.getTimeInMillis(), nAlarmEvent));
                }
            } catch (Exception err) {
                err.printStackTrace();
            }

        }

        boolean mOnEnsSend = false;

        @Override
        public void onEnds(int errcode) {
            Log.d(TAG, "search rec file onEnds:" + LT_CloudPlaybackActivity.getSearchErrStr(errcode));
            // Only the first onEnds call changes state and the flag is never reset, so a finished
            // instance cannot signal a second search.
            if (mOnEnsSend){
                return;
            }

            mOnEnsSend = true;
        }
    }
}
