/*
 * Runs the app's main screen: four fragments in a ViewPager kept in step with a four-item bottom
 * navigation bar. It also does startup work: creating the record folders, starting the
 * text-to-voice engine and, when alarms are enabled, turning on the push channel. Tab taps move
 * the pager and, for the files and cloud tabs, post EventBus messages first; pager swipes select
 * the matching tab. An EventBus handler turns a cloud-info reply into DeviceManager's cloud list,
 * sorts it, and always posts LT_UPDATE_CLOUD_LIST afterwards. The activity stays registered with
 * EventBus and bound by ButterKnife from onCreate to onDestroy.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.quarotec.androidp2pclientwithlt.LTPush.TestLTAliMessageReceiver;
import com.quarotec.androidp2pclientwithlt.MainFragments.CloudStorageListFragment;
import com.quarotec.androidp2pclientwithlt.MainFragments.DeviceListFragment2;
import com.quarotec.androidp2pclientwithlt.MainFragments.HistoryFileFragment;
import com.quarotec.androidp2pclientwithlt.MainFragments.MyHomePageFragment;
import com.quarotec.androidp2pclientwithlt.model.LTGetCloudInfoResponseParser;
import com.quarotec.txt2voicesynthesizer.OnlineText2Voice;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jaeger.library.StatusBarUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends BaseActivity
{
    /**
     * Intent extra telling where the home screen was opened from; onCreate only logs it.
     */
    public static final String ARG_FROM    = "ARG_FROM";
    Typeface iconfont;
    String TAG = "HomeActivity";
    //
    @BindView(R.id.bottom_navigation_bar)
    BottomNavigationBar mBottomNavigationBar;
    @BindView(R.id.vp_home)
    ViewPager           mVpHome;
    //
    private ArrayList<Fragment> mFragmentList = new ArrayList<>();
    //
    HistoryFileFragment mHisFrg = null;
    /**
     * Kept from ButterKnife.bind so that onDestroy can release the bound views.
     */
    Unbinder unbinder = null;
    //

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        EventBus.getDefault().register(this);
        // DeviceManager is initialised with the application instance before the fragments are
        // created below.
        DeviceManager.getInstance().init(P2PApplication.getInstance());
        //
        if (!initFileDir()) {
            Log.d(TAG, "Init storage device fail..");
            ToastUtils.showShort(R.string.tip_sdcard_not_found);
        }
        //
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);
        OnlineText2Voice.getInstance().initEngine(getApplicationContext());
        // Bound after setContentView so the bar and pager already exist in the view tree.
        unbinder = ButterKnife.bind(this);
        //初始化iconfont
        iconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        //获取从哪里过来的消息
        Intent intent = getIntent();
        String from = intent.getStringExtra(ARG_FROM);
        //
        Log.d(TAG, "Start Home page from:" + from);
        //
        mFragmentList.clear();
        mHisFrg = new HistoryFileFragment();
        mFragmentList.add(new DeviceListFragment2());
        mFragmentList.add(mHisFrg);
        mFragmentList.add(new CloudStorageListFragment());
        mFragmentList.add(new MyHomePageFragment());
        Log.d(TAG, "step 6");
        //
        mBottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);
        mBottomNavigationBar
                .addItem(new BottomNavigationItem(R.mipmap.home_selected, R.string.main_page)
                        .setInactiveIconResource(R.mipmap.home))
                .addItem(new BottomNavigationItem(R.mipmap.files_selected, R.string.files)
                        .setInactiveIconResource(R.mipmap.files))
                .addItem(
                        new BottomNavigationItem(R.mipmap.cloud_server_selected, R.string.cloudstorage)
                                .setInactiveIconResource(R.mipmap.cloud_server))
                .addItem(new BottomNavigationItem(R.mipmap.user_selected, R.string.mine)
                        .setInactiveIconResource(R.mipmap.user))
                .initialise();
        //
        setBottomNavigationItem(mBottomNavigationBar, 8, 24, 14);
        //
        mBottomNavigationBar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(final int position)
            {
                Log.d(TAG, "mBottomNavigationBar onTabSelected:" + position);
                // The files and cloud tabs post their EventBus message before the pager moves, and
                // the files post is guarded so that a throw there cannot skip the page change.
                // Every tab then shows its page without a scroll animation.
                switch(position)
                {
                    case 0:
                    {
                        Log.d(TAG, "首页");
                    }
                    break;
                    case 1:
                    {
                        Log.d(TAG, "录像");
                        try
                        {
                            EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.CHANGE_TO_REC_LIST_FRAG, ""));
                        }catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    break;
                    case 2:
                    {
                        Log.d(TAG, "云存");
                        EventBus.getDefault()
                                .post(EventMsg.NewMsg(EventMsg.CHANGE_TO_CLOUD_LIST_FRAG, ""));
                    }
                    break;
                    case 3:
                    {
                        Log.d(TAG, "我的");
                    }
                    break;
                }
                mVpHome.setCurrentItem(position, false);
            }

            @Override
            public void onTabUnselected(int position)
            {
            }

            @Override
            public void onTabReselected(int position)
            {
            }
        });
        //
        mVpHome.setOffscreenPageLimit(4);
        mVpHome.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager())
        {
            @Override
            public Fragment getItem(int position)
            {
                // The adapter hands out the fragment instances built above instead of creating new
                // ones, so its count is always the list size of four.
                return mFragmentList.get(position);
            }

            @Override
            public int getCount()
            {
                return mFragmentList.size();
            }
        });
        mVpHome.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position,
                                       float positionOffset,
                                       int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // Pager and bar drive each other: a swipe selects the tab. The check skips
                // selectTab when the bar already shows this position, as it does when the page
                // change came from a tab tap.
                if (mBottomNavigationBar.getCurrentSelectedPosition() == position)
                {
                    return;
                }
                //
                mBottomNavigationBar.selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });
        //判断是否已开启报警通知
        if( TestLTAliMessageReceiver.isAlarmEnable )
        {
            //开启阿里推送渠道
            PushServiceFactory.getCloudPushService().turnOnPushChannel(new CommonCallback() {
                // Both outcomes of turning on the channel are only logged; a failure does not stop
                // startup.
                @Override
                public void onSuccess(String response) {
                    Log.d(TAG, "turn on push channel success.");
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    Log.d(TAG, "turn on push channel fail.");
                }
            });
            //
            if( TestLTAliMessageReceiver.isAuxChnEnable )
            {
                // 注册小米推送云端
                MiPushRegister.register(P2PApplication.getInstance(),
                        "MI_PUSH_APP_ID",
                        "MI_PUSH_APP_KEY");
                // 注册华为推送
                HuaWeiRegister.register(P2PApplication.getInstance());
                Log.d(TAG, "小米注册id:MI_PUSH_APP_KEY");
            }
        }
    }

    /**
     * Creates the record, thumbnail and temporary directories under storage_dir0 in that order. It
     * stops with false at the first one that can neither be found nor created; a directory that
     * already exists counts as success.
     */
    boolean initFileDir() {
        if( !FileUtils.createOrExistsDir( GlobalData.storage_dir0 + P2PDefines.RECORD_DIR ) ) {
            Log.e(TAG, "Create dir fail " + GlobalData.storage_dir0 + P2PDefines.RECORD_DIR );
            return false;
        }
        //
        if( !FileUtils.createOrExistsDir( GlobalData.storage_dir0 + P2PDefines.RECORD_THUMBNAIL_DIR ) ) {
            Log.e(TAG, "Create dir fail " + GlobalData.storage_dir0 + P2PDefines.RECORD_THUMBNAIL_DIR );
            return false;
        }
        //
        if( !FileUtils.createOrExistsDir( GlobalData.storage_dir0 + P2PDefines.RECORD_LT_TMP_DIR ) ) {
            Log.e(TAG, "Create dir fail " + GlobalData.storage_dir0 + P2PDefines.RECORD_LT_TMP_DIR );
            return false;
        }
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns its size in pixels.
     */
    private static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        result = context.getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clearing the list and unbinding drop this activity's references to its fragments and
        // views. The unbind runs once, matching the single bind in onCreate.
        mFragmentList.clear();
        //
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
        Log.w(TAG, "onDestroy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        // Back sends the whole task to the background instead of finishing, so this activity and
        // its fragments survive, and true consumes the key. Other keys return false without
        // reaching the base class handler.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if ( GlobalData.last_login_type < 0)
            {
                moveTaskToBack(true);
            } else
            {
                moveTaskToBack(true);
            }
            return true;
        }
        //
        return false;
    }

    /**
     * Handled on the main thread, and only for LT_GET_CLOUD_DEVICE_INFO_RESULT, whose body must be
     * an LTGetCloudInfoResponseParser as the cast assumes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg eventMsg)
    {
        int type = eventMsg._msg_type;
        switch(type)
        {
            case EventMsg.LT_GET_CLOUD_DEVICE_INFO_RESULT:
            {
                Log.d(TAG, "get cloud device info come.");
                LTGetCloudInfoResponseParser parser = (LTGetCloudInfoResponseParser)eventMsg._msg_body;
                try
                {
                    // The cloud list is rebuilt from scratch with one entry for each device that
                    // is neither a LAN device nor shared by another user. Each entry is marked
                    // cloud-capable and carries the device uid as gid along with its area index.
                    DeviceManager.getInstance().cloudList.clear();
                    for(DeviceManager.Device dev: DeviceManager.getInstance().devicesList)
                    {
                        //兼容P2P设备查询
                        if( !dev.isLanDevice && !dev.sharedByOther )
                        {
                            CloudDevice new_dev = new CloudDevice();
                            new_dev.gid = dev.uid;
                            new_dev.index = dev.inAreaIndex;
                            new_dev.isCloudSupport = true;
                            try{
                                // A null or empty area name leaves just the title; otherwise both
                                // are joined, so title Door with area Hall becomes Door-Hall.
                                if( dev.areaName == null || dev.areaName.equals("") ) {
                                    new_dev.deviceName  = dev.titleName;
                                }else
                                {
                                    new_dev.deviceName  = dev.titleName + "-" + dev.areaName;
                                }
                            }catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                            DeviceManager.getInstance().cloudList.add(new_dev);
                        }
                    }
                    // Every matching device in devicesList is flagged as cloud-opened and gets the
                    // reply's status parsed as an int, whatever re says. A non-numeric status
                    // throws, and the catch skips the rest of the device scan for that reply entry
                    // only.
                    for(LTGetCloudInfoResponseParser.CDevice cdev: parser.devicesList)
                    {
                        try
                        {
                            for (DeviceManager.Device dev : DeviceManager.getInstance().devicesList)
                            {
                                if( !dev.isLanDevice && !dev.sharedByOther && dev.uid.equals(cdev.devno)) {
                                    dev.isCloudOpened = true;
                                    dev.cloudStatus = Integer.parseInt(cdev.status);
                                }
                            }
                        }catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    // Only re equal to "1" counts as success; only then are the cloud entries
                    // filled in and sorted. A null re throws into the outer catch, which, like the
                    // failure branch, still reaches the update post below.
                    if( parser.re.equals("1") )
                    {
                        for (CloudDevice c_dev : DeviceManager.getInstance().cloudList)
                        {
                            //获取当前设备是否开启云存
                            for (LTGetCloudInfoResponseParser.CDevice c_dev_parser : parser.devicesList) {
                                try {
                                    if (c_dev_parser.devno.equals(c_dev.gid)) {
                                        //
                                        c_dev.isCloudOpened = true;
                                        c_dev.status = c_dev_parser.status;
                                        c_dev.storagerid = c_dev_parser.storagerid;
                                        c_dev.storagename = c_dev_parser.storagename;
                                        c_dev.regtime = c_dev_parser.regtime;
                                        c_dev.exptime = c_dev_parser.exptime;
                                        c_dev.msgid = c_dev_parser.msgid;
                                        c_dev.days = c_dev_parser.days;
                                        Log.d(TAG, "Cloud status:" + c_dev.status +
                                                " storagerid:" + c_dev.storagerid +
                                                " storagename:" + c_dev.storagename +
                                                " regtime:" + c_dev.regtime +
                                                " exptime:" + c_dev.exptime +
                                                " msgid:" + c_dev.msgid +
                                                " days:" + c_dev.days);
                                        break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        //排序策略：支持云存优先，已开通云存其次，再按序号
                        Collections.sort(DeviceManager.getInstance().cloudList, new Comparator<CloudDevice>() {
                            @Override
                            public int compare(CloudDevice device1, CloudDevice device2)
                            {
                                if (device2.isCloudSupport && device1.isCloudSupport) {
                                    // 如果都已开通云存
                                    if (device2.isCloudOpened && device1.isCloudOpened)
                                    {
                                        if( device2.index > device1.index )
                                        {
                                            return (1);
                                        }else if( device2.index == device1.index )
                                        {
                                            return (0);
                                        }else
                                        {
                                            return -1;
                                        }
                                    // 只有device2已开通
                                    } else if (device2.isCloudOpened) {
                                        return (1);
                                    // 只有device1已开通
                                    } else if (device1.isCloudOpened) {
                                        return (-1);
                                        //都未开通
                                    } else {
                                        if (device1.index < device2.index) {
                                            return (1);
                                        } else if (device1.index == device2.index) {
                                            return (0);
                                        } else {
                                            return (-1);
                                        }
                                    }
                                } else if (device2.isCloudSupport) {
                                    return (1);
                                }else
                                {
                                    return (-1);
                                }
                            }
                        });
                    }else
                    {
                        Log.d(TAG, "获取云存列表失败");
                    }
                }catch(Exception e)
                {
                    e.printStackTrace();
                }
                // Posted after every cloud-info reply, even when parsing failed or re was not "1",
                // so listeners always get an update signal.
                EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.LT_UPDATE_CLOUD_LIST, ""));
            }
            break;
        }
    }
    //修改BottomNavigationBar的样式
    private void setBottomNavigationItem(BottomNavigationBar bottomNavigationBar, int titlePanding, int iconSize, int titleSize) {
        // Reaches the bar's private mTabContainer field by reflection, searching only the fields
        // declared on the bar's own runtime class. If no field has that name, the method changes
        // nothing.
        Class<?> barCla = bottomNavigationBar.getClass();
        Field[] fields = barCla.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            field.setAccessible(true);
            if (field.getName().equals("mTabContainer")) {
                try {//拿到了tabContainer 之后就可以获取TabView了，不过是容器之类的 设置他们的宽高来控制位置
                    LinearLayout mTabContainer = (LinearLayout) field.get(bottomNavigationBar);
                    FrameLayout.LayoutParams barParams = (FrameLayout.LayoutParams) mTabContainer.getLayoutParams();
                    // The bar and each tab are fixed at 48 dp high, with dip2px turning dp into
                    // pixels.
                    barParams.height = dip2px(48);
                    mTabContainer.setLayoutParams(barParams);
                    mTabContainer.setPadding(0, 0, 0, 0);
                    for (int j = 0; j < mTabContainer.getChildCount(); j++) {
                        View view = mTabContainer.getChildAt(j);
                        FrameLayout.LayoutParams itemParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dip2px(48));
                        View container = view.findViewById(R.id.fixed_bottom_navigation_container);
                        container.setLayoutParams(itemParams);
                        container.setPadding(dip2px(12), dip2px(0), dip2px(12), dip2px(0));
                        TextView labelView = view.findViewById(R.id.fixed_bottom_navigation_title);
                        labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleSize);
                        labelView.setIncludeFontPadding(false);
                        // The label's bottom padding is 20 - titleSize - titlePanding / 2 dp: with
                        // 14 and 8 that is 20 - 14 - 4 = 2 dp. Integer division drops the half of
                        // an odd padding, so 9 / 2 gives 4.
                        labelView.setPadding(0, 0, 0, dip2px(20 - titleSize - titlePanding / 2));
                        ImageView iconView = view.findViewById(R.id.fixed_bottom_navigation_icon);
                        FrameLayout.LayoutParams iconParames = new FrameLayout.LayoutParams(dip2px(iconSize), dip2px(iconSize));
                        // The icon's bottom margin is titlePanding / 2 passed as pixels, 4 px for
                        // a padding of 8. The icon itself is a square of iconSize dp centred in
                        // its tab.
                        iconParames.setMargins(0, 0, 0, titlePanding / 2);
                        iconParames.gravity = (Gravity.CENTER);
                        iconView.setLayoutParams(iconParames);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Scales dp by the display density and adds 0.5 before truncating, which rounds positive
     * values to the nearest pixel: 13 dp at density 1.5 is 19.5, plus 0.5 gives 20.
     */
    public int dip2px(float dipValue) {
        float m = getApplication().getResources().getDisplayMetrics().density;
        return (int) (dipValue * m + 0.5f);
    }
}
