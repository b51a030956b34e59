/*
 * Shows the cloud-storage device list in a swipe-to-refresh ListView and opens an order page or a
 * playback screen for a tapped device. The adapter is given DeviceManager's cloudList when the
 * view is created. Refreshes are requested through LTUserClient.GetCloudDevicesInfo, and the
 * result arrives as an EventBus LT_UPDATE_CLOUD_LIST message that stops the spinner and toggles
 * the empty tip. A refresh starts from onResume when a global mark is set, from a swipe, from a
 * REQUEST_CLOUD_LIST_UPDATE message, or from the first CHANGE_TO_CLOUD_LIST_FRAG message, and each
 * is skipped while GlobalData.last_login_type is -1.
 */
package com.quarotec.androidp2pclientwithlt.MainFragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.quarotec.androidp2pclientwithlt.CloudWebViewActivity;
import com.quarotec.androidp2pclientwithlt.DeviceManager;
import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.GlobalData;
import com.quarotec.androidp2pclientwithlt.LTUserClient;
import com.quarotec.androidp2pclientwithlt.LT_CloudPlaybackActivity;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.adapters.CloudDeviceListAdapter;
import com.quarotec.androidp2pclientwithlt.model.LTOrderCloudReqModel;
import com.blankj.utilcode.util.ActivityUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudStorageListFragment extends Fragment implements CloudDeviceListAdapter.OnItemClickListener {

    private static final String TAG = "CloudStorageList";

    TextView toolbar_title;
    ListView cloud_device_list;
    RelativeLayout tip_empty_list;
    TextView empty_txt;

    CloudDeviceListAdapter mAdapter;
    SwipeRefreshLayout ptr_frame_layout;

    View mView;
    /**
     * Cleared by the first LT_UPDATE_CLOUD_LIST or CHANGE_TO_CLOUD_LIST_FRAG message and never set
     * true again, so after that CHANGE_TO_CLOUD_LIST_FRAG does nothing.
     */
    boolean firstLoad = true;

    public CloudStorageListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, longer than the view, so messages can
        // arrive while no view exists.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        if (GlobalData.refresh_cloud_list_mark) {
            // The mark is cleared before the request, so each setting of it triggers at most one
            // refresh on resume.
            GlobalData.refresh_cloud_list_mark = false;
            if (GlobalData.last_login_type != -1) {
                Log.d(TAG, "refresh cloud list start");
                ptr_frame_layout.setRefreshing(true);
                LTUserClient.getInstance().GetCloudDevicesInfo(null);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_cloud_storage_list, container, false);
        toolbar_title = mView.findViewById(R.id.toolbar_title);
        cloud_device_list = mView.findViewById(R.id.cloud_device_list);
        ptr_frame_layout = mView.findViewById(R.id.ptr_frame_layout);
        tip_empty_list = mView.findViewById(R.id.tip_empty_list);
        empty_txt = mView.findViewById(R.id.empty_txt);
        toolbar_title.setText(R.string.cloud_device_list);

        // LT_UPDATE_CLOUD_LIST never hands the adapter a new list; it only calls
        // notifyDataSetChanged, so the rows come from this cloudList.
        mAdapter = new CloudDeviceListAdapter(getContext(), DeviceManager.getInstance().cloudList, this);
        cloud_device_list.setAdapter(mAdapter);

        return mView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        ptr_frame_layout.setColorSchemeResources(R.color.blue_0);
        //设置下拉刷新监听器
        ptr_frame_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (GlobalData.last_login_type != -1) {
                    ptr_frame_layout.setRefreshing(true);
                    LTUserClient.getInstance().GetCloudDevicesInfo(null);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {
        switch (msg._msg_type) {
            case EventMsg.REQUEST_CLOUD_LIST_UPDATE:
                if (GlobalData.last_login_type != -1) {
                    ptr_frame_layout.setRefreshing(true);
                    LTUserClient.getInstance().GetCloudDevicesInfo(null);
                }
                break;

            case EventMsg.LT_UPDATE_CLOUD_LIST:
                firstLoad = false;
                // An update can arrive before onCreateView or after the view is gone. firstLoad is
                // cleared above even then, so a later tab switch does not request again.
                if (getView() == null) {
                    break;
                }
                ptr_frame_layout.setRefreshing(false);
                mAdapter.notifyDataSetChanged();
                // The empty tip is visible only when cloudList has no entries.
                if (DeviceManager.getInstance().cloudList.size() > 0) {
                    tip_empty_list.setVisibility(View.GONE);
                } else {
                    tip_empty_list.setVisibility(View.VISIBLE);
                }
                break;

            case EventMsg.CHANGE_TO_CLOUD_LIST_FRAG:
                // Only the first switch to this tab loads. After that, the list is refreshed by a
                // swipe, the resume mark or REQUEST_CLOUD_LIST_UPDATE.
                if (!firstLoad) {
                    return;
                }
                firstLoad = false;
                if (GlobalData.last_login_type != -1) {
                    ptr_frame_layout.setRefreshing(true);
                    LTUserClient.getInstance().GetCloudDevicesInfo(null);
                } else {
                    // With last_login_type -1 nothing is requested: the empty tip shows the login
                    // text and swipe-to-refresh is disabled, and nothing in this fragment enables
                    // it again.
                    tip_empty_list.setVisibility(View.VISIBLE);//show empty view
                    empty_txt.setText(R.string.cloud_login_tip);
                    ptr_frame_layout.setEnabled(false);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void OnOrderBtnClick(String uid) {
        Log.d(TAG, uid + " order click.");
        // An unknown uid is logged and ignored, so no screen opens.
        DeviceManager.Device device = DeviceManager.getInstance().findDeviceFromUid(uid);
        if (null == device) {
            Log.e(TAG, "!! not find device of " + uid);
            return;
        }

        LTOrderCloudReqModel ltOrderCloudReqModel = new LTOrderCloudReqModel();
        ltOrderCloudReqModel.setUa(GlobalData.loginUserName);
        ltOrderCloudReqModel.setDevno(uid);
        // wtoken is the current Unix time in whole seconds as a string, e.g. 1234567890123 ms
        // gives "1234567890".
        ltOrderCloudReqModel.setWtoken(System.currentTimeMillis() / 1000 + "");

        // The request model is serialized to JSON, encoded by lt_encode with a fixed key, and
        // appended as the c query parameter of the order page URL.
        String urlStr = "https://cloud-store.example/sto_index_2.php?c=" + LTUserClient.getInstance().lt_encode(JSON.toJSONString(ltOrderCloudReqModel), "ORDER_KEY_PLACEHOLDER");
        Log.d(TAG, "open:" + urlStr);
        Log.d(TAG, "src json:" + JSON.toJSONString(ltOrderCloudReqModel));

        // CloudWebViewActivity receives the device title, the built URL and the uid under
        // ARG_TITLE, ARG_URL and ARG_GID.
        Intent intent = new Intent(getContext(), CloudWebViewActivity.class);
        intent.putExtra("ARG_TITLE", device.titleName);
        intent.putExtra("ARG_URL", urlStr);
        intent.putExtra("ARG_GID", uid);
        ActivityUtils.startActivity(intent);
    }

    @Override
    public void OnPreviewBtnClick(String uid) {
        //play video
        Log.d(TAG, uid + " preview click.");
        DeviceManager.Device device = DeviceManager.getInstance().findDeviceFromUid(uid);
        if (null == device) {
            Log.e(TAG, "!! not find device of " + uid);
            return;
        }
        // Playback is given only the title and the uid; no URL is built for it.
        Intent intent = new Intent(getContext(), LT_CloudPlaybackActivity.class);
        intent.putExtra("ARG_TITLE", device.titleName);
        intent.putExtra("ARG_GID", uid);
        ActivityUtils.startActivity(intent);
    }
}
