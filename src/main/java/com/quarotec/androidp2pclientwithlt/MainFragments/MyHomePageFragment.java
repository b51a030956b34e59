/*
 * Builds the account page of the main screen: a header with the logged-in user's id or nickname
 * and avatar, and a column of settings rows that open other activities. The login type in
 * GlobalData decides whether pull-to-refresh is enabled, whether user info is requested from
 * LTUserClient, and which rows appear. The reply comes back as an EventMsg on the event bus, and
 * Event fills the header, stores the user info globally and ends any refresh spinner. Row taps
 * reach onRootClick by numeric tag, while the header and logout button reach onClick by view id;
 * logout clears device lists, turns off the push channel and returns to the login screen.
 */
package com.quarotec.androidp2pclientwithlt.MainFragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.quarotec.androidp2pclientwithlt.AboutActivity;
import com.quarotec.androidp2pclientwithlt.AdvancedAppSettingActivity;
import com.quarotec.androidp2pclientwithlt.AlarmSettingsActivity;
import com.quarotec.androidp2pclientwithlt.DeviceManager;
import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.FeedbackActivity;
import com.quarotec.androidp2pclientwithlt.GlideApp;
import com.quarotec.androidp2pclientwithlt.GlobalData;
import com.quarotec.androidp2pclientwithlt.HelpPageWebViewActivity;
import com.quarotec.androidp2pclientwithlt.LTUserClient;
import com.quarotec.androidp2pclientwithlt.LanDeviceManager;
import com.quarotec.androidp2pclientwithlt.LoginActivity;
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.ReceiveDeviceActivity;
import com.quarotec.androidp2pclientwithlt.ToolsListActivity;
import com.quarotec.androidp2pclientwithlt.UserSettingsListActivity;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;
import com.quarotec.androidp2pclientwithlt.ext.SettingsItem;
import com.quarotec.androidp2pclientwithlt.model.LTGetUserInfoResponseModel;
import com.quarotec.androidp2pclientwithlt.utils.DensityUtils;
import com.blankj.utilcode.util.ActivityUtils;

import deadline.statebutton.StateButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyHomePageFragment extends Fragment implements SettingsItem.OnRootClickListener, View.OnClickListener {

    String TAG = "MyHomePageFragment";
    @BindView(R.id.im_right_user_arrow)
    ImageView im_right_user_arrow;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout mSwipeLayout;
    /**
     * Public alias of mSwipeLayout, assigned in onCreateView; it stays null until the view has
     * been created.
     */
    public SwipeRefreshLayout view_need_offset;
    @BindView(R.id.user_settings_layout)
    LinearLayout user_info_layout;
    @BindView(R.id.user_icon)
    ImageView user_icon;
    @BindView(R.id.user_id_show)
    TextView user_id_show;
    @BindView(R.id.btn_logout)
    StateButton btn_logout;
    @BindView(R.id.user_header_layout)
    RelativeLayout user_header_layout;

    /**
     * Set only after a successful user-info reply; onClick will not open user settings until it is
     * true.
     */
    boolean mIsUserInfoGot = false;

    Typeface iconfont = null;

    View mView;

    /**
     * Only touched by the upgrade-check event, which changes its right icon when it is non-null.
     */
    SettingsItem mUpgradeSettingsItem;

    boolean mUpgradeChecked = false;

    Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered only in onDestroy, so events can still arrive after
        // onDestroyView has nulled the bound views.
        EventBus.getDefault().register(this);

        // Loaded once per fragment instance from the app's assets, which needs the fragment to be
        // attached to an activity.
        iconfont = Typeface.createFromAsset(getActivity().getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_my_home_page, container, false);
        // Binding must happen before any bound field is used below; the returned Unbinder is
        // released in onDestroyView.
        unbinder = ButterKnife.bind(this, mView);
        view_need_offset = mSwipeLayout;

        // Type 0 enables refresh and a tappable header, and fetches user info at once.
        if(GlobalData.last_login_type == 0){
            //登录的为注册用户
            mSwipeLayout.setColorSchemeResources(R.color.blue_0);
            mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    try {
                        // The result arrives later through Event, which stops the spinner; only an
                        // exception thrown by this call stops it here.
                        LTUserClient.getInstance().GetUserInfo(GlobalData.loginUserName);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mSwipeLayout.setRefreshing(false);
                    }

                }
            });
            im_right_user_arrow.setVisibility(View.VISIBLE);
            user_header_layout.setOnClickListener(this);
            try {
                LTUserClient.getInstance().GetUserInfo(GlobalData.loginUserName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(GlobalData.last_login_type == 1){
            //登录的为游客
            mSwipeLayout.setEnabled(false);
            // Guests still fetch user info, but with refresh disabled and no header listener they
            // cannot open the profile page.
            try {
                LTUserClient.getInstance().GetUserInfo(GlobalData.loginUserName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            //登录为本地用户
            user_id_show.setText(R.string.local_user);
            // Any type other than 0 or 1 lands here with no network request, so the header keeps
            // the local-user label and no avatar is loaded.
            mSwipeLayout.setEnabled(false);
        }

        //我的二维码
        if(GlobalData.last_login_type != -1) {
            // Hidden only for type -1; every other type, including values besides 0 and 1, gets
            // this row.
            SettingsItem mQrCodeItem = new SettingsItem(getContext());
            // The second argument to setOnRootClickListener matches a case in onRootClick; 14
            // opens ReceiveDeviceActivity.
            mQrCodeItem.initMine(R.drawable.qr_code1, getString(R.string.my_qr_code), "", true)
                    .setRootPaddingTopBottom(10, 10)
                    .setLeftIconSize(24, 24)
                    .setTextContentSize(14)
                    .setOnRootClickListener(this, 14);
            // Rows appear in the order they are added to the LinearLayout.
            user_info_layout.addView(mQrCodeItem);
        }

        //工具列表
        SettingsItem toolsListItem = new SettingsItem(getContext());
        // Shown for every login type; 8 opens ToolsListActivity as single-top.
        toolsListItem.initMine(R.drawable.tools, getResources().getString(R.string.tools), "", true)
                .setRootPaddingTopBottom(10, 10)
                .setLeftIconSize(24, 24)
                .setTextContentSize(14)
                .setDividerBottomHeight(0.8f)
                .setOnRootClickListener(this, 8);
        user_info_layout.addView(toolsListItem);

        //报警设置
        if(GlobalData.last_login_type != -1) {
            // Also hidden only for type -1; 7 opens AlarmSettingsActivity.
            SettingsItem alarmSettingsItem = new SettingsItem(getContext());
            alarmSettingsItem.initMine(R.drawable.alarm_setting, getResources().getString(R.string.alarm_setting), "", true)
                    .setRootPaddingTopBottom(10, 10)
                    .setLeftIconSize(24, 24)
                    .setTextContentSize(14)
                    .setDividerBottomHeight(0.8f)
                    .setOnRootClickListener(this, 7);
            user_info_layout.addView(alarmSettingsItem);
        }

        // The advanced-settings row exists only if GlobalData.developMode is on when the view is
        // created.
        if(GlobalData.developMode) {
            //高级设置
            SettingsItem advancedSettingItem = new SettingsItem(getContext());
            advancedSettingItem.initMine(R.drawable.advanced_setting, getResources().getString(R.string.advanced_setting), "", true)
                    .setRootPaddingTopBottom(10, 10)
                    .setLeftIconSize(24, 24)
                    .setTextContentSize(14)
                    .setDividerBottomHeight(0.8f)
                    .setOnRootClickListener(this, 13);
            user_info_layout.addView(advancedSettingItem);
        }

        //Bug反馈
        SettingsItem bugReportItem = new SettingsItem(getContext());
        bugReportItem.initMine(R.drawable.settings_feedback, getResources().getString(R.string.bug_report), "", true)
                     .setRootPaddingTopBottom(10, 10)
                     .setLeftIconSize(24, 24)
                     .setTextContentSize(14)
                     .setDividerBottomHeight(0.8f)
                     .setOnRootClickListener(this, 5);
        user_info_layout.addView(bugReportItem);

        // The help row is added only when LTUserClient.GetPlang() returns 1.
        if(LTUserClient.GetPlang() == 1) {
            //帮助页面
            SettingsItem helpPageItem = new SettingsItem(getContext());
            helpPageItem.initMine(R.drawable.help, getResources().getString(R.string.help_page), "", true)
                    .setRootPaddingTopBottom(10, 10)
                    .setLeftIconSize(24, 24)
                    .setTextContentSize(14)
                    .setDividerBottomHeight(0.8f)
                    .setOnRootClickListener(this, 6);
            user_info_layout.addView(helpPageItem);
        }

        //关于
        SettingsItem aboutItem = new SettingsItem(getContext());
        // Last row added, so its bottom divider height is zero.
        aboutItem.initMine(R.drawable.settings_about, getResources().getString(R.string.about), "", true)
                .setRootPaddingTopBottom(10, 10)
                .setLeftIconSize(24, 24)
                .setTextContentSize(14)
                .setDividerBottomHeight(0.0f)
                .setOnRootClickListener(this, 4);
        user_info_layout.addView(aboutItem);

        // The header listener is attached only for type 0, but the logout button is wired for
        // every login type.
        btn_logout.setOnClickListener(this);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // One-shot flag: it is cleared after the reload attempt even if Glide threw, so the image
        // is not retried on the next resume.
        if(GlobalData.user_header_img_change_mark) {
            try {
                // Requests a 64 dp square, converted to pixels for the current screen density.
                GlideApp.with(this)
                        .load(GlobalData.user_header_img_url)
                        .override(DensityUtils.dp2px(getContext(), 64), DensityUtils.dp2px(getContext(), 64))
                        .into(user_icon);
                Log.d(TAG, "reload header image.");
            } catch (Exception e) {
                e.printStackTrace();
            }
            GlobalData.user_header_img_change_mark = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields; a second call throws, and events delivered after this see
        // null views.
        unbinder.unbind();
    }

    /**
     * Delivered on the main thread, so it can update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {
        switch (msg._msg_type) {
            case EventMsg.LT_GET_USER_INFO_RESULT: {
                try {
                    LTGetUserInfoResponseModel mResponseModel = (LTGetUserInfoResponseModel) msg._msg_body;
                    // The reply's re field is a numeric string where 1 means success; any other
                    // number is only logged, and a non-numeric value throws into the outer catch.
                    int re = Integer.parseInt(mResponseModel.getRe());
                    if (re == 1) {
                        // Registered users see their user id; all other types see the nickname
                        // after Base64 decoding, and a decoding failure leaves the previous text
                        // in place.
                        if(GlobalData.last_login_type == 0) {
                            user_id_show.setText(mResponseModel.getUinfo().getUserid());
                        }else {
                            try {
                                user_id_show.setText(new String(Base64.decode(mResponseModel.getUinfo().getNickname(), Base64.DEFAULT)));
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        Log.d(TAG, "Head image url:" + mResponseModel.getUinfo().getHeadimgurl());
                        GlideApp.with(this)
                                .load(mResponseModel.getUinfo().getHeadimgurl())
                                .override(DensityUtils.dp2px(getContext(), 64), DensityUtils.dp2px(getContext(), 64))
                                .into(user_icon);
                        // Together with mIsUserInfoGot, this shared user info decides whether
                        // onClick opens user settings.
                        GlobalData.loginUserInfo = mResponseModel.getUinfo();
                        mIsUserInfoGot = true;
                    } else {
                        Log.e(TAG, "Get user info fail.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs whether the reply succeeded or failed, ending the spinner started by
                // pull-to-refresh; the null check covers replies arriving after onDestroyView.
                if (mSwipeLayout != null && mSwipeLayout.isRefreshing()) {
                    mSwipeLayout.setRefreshing(false);
                }
                break;
            }
            case EventMsg.UPGRADE_AUTO_CHECK_RESULT: {
                // Swaps the right icon of the upgrade row to a red-circle image when that row
                // exists.
                if (mUpgradeSettingsItem != null) {
                    mUpgradeSettingsItem.getIvRightIcon().setImageResource(R.mipmap.right_dark_red_circle);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onRootClick(View view) {
        // The tag is read as an int; each case matches a number passed to setOnRootClickListener
        // in onCreateView, and unknown tags do nothing.
        switch((int)view.getTag()){
            case 4:{
                ActivityUtils.startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            }
            case 5: {
                ActivityUtils.startActivity(new Intent(getActivity(), FeedbackActivity.class));

                break;
            }
            case 6:{
                ActivityUtils.startActivity(new Intent(getActivity(), HelpPageWebViewActivity.class));
                break;
            }
            case 7:{
                Intent intent = new Intent(getContext(), AlarmSettingsActivity.class);
                // FLAG_ACTIVITY_SINGLE_TOP reuses the activity if it is already on top of the task
                // instead of stacking a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                ActivityUtils.startActivity(intent);

                break;
            }
            case 8: {
                Intent intent = new Intent(getContext(), ToolsListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                ActivityUtils.startActivity(intent);

                break;
            }
            case 13:{
                ActivityUtils.startActivity(AdvancedAppSettingActivity.class);
                break;
            }
            case 14: {
                ActivityUtils.startActivity(ReceiveDeviceActivity.class);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_header_layout: {
                // Opens user settings only after this fragment got a successful reply and the
                // shared user info is non-null; otherwise a toast asks for a refresh.
                if (!mIsUserInfoGot || (GlobalData.loginUserInfo == null)) {
                    Toast.makeText(getActivity(), R.string.tip_refresh_user_info, Toast.LENGTH_SHORT).show();
                } else {
                    ActivityUtils.startActivity(new Intent(getActivity(), UserSettingsListActivity.class));

                }

                break;
            }
            case R.id.btn_logout: {
                // devicesList is cleared while holding DeviceManager's lt_locker; cloudList and
                // the LAN list below are cleared without it.
                synchronized (DeviceManager.getInstance().lt_locker) {
                    DeviceManager.getInstance().devicesList.clear();
                }
                DeviceManager.getInstance().cloudList.clear();
                LanDeviceManager.getInstance().lanDeviceList.clear();

                //登出阿里云推送
                if (GlobalData.last_login_type != -1) {
                    // For non-local logins the push channel is turned off on a new thread; its
                    // callbacks only log, and logout goes on without waiting for them.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            PushServiceFactory.getCloudPushService().turnOffPushChannel(new CommonCallback() {
                                @Override
                                public void onSuccess(String s) {
                                    Log.i(TAG, "turnOffPushChannel success.");
                                }

                                @Override
                                public void onFailed(String s, String s1) {
                                    Log.i(TAG, "turnOffPushChannel fail.");
                                }
                            });
                        }
                    }).start();
                }

                //重新登录

                try {
                    // Overwrites the stored auto-login info with false, 0 and two empty strings
                    // before leaving this screen.
                    PreferencesStore.SetAutoLoginInfo(getContext(), false, 0, "", "");

                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    // ARG_FROM gives LoginActivity the class name of the host activity.
                    intent.putExtra("ARG_FROM", getActivity().getClass().getName());
                    ActivityUtils.startActivity(intent);

                    // Finishing the host activity takes the main screen off the back stack; any
                    // exception in this block is swallowed, leaving the user here with the lists
                    // already cleared.
                    getActivity().finish();
                } catch (Exception e) {

                }
                break;
            }
            default:
                break;
        }
    }
}
