/*
 * Lets the user see, add and remove the people a device is shared with. onCreate resolves the
 * device from the ARG_GID extra and asks LTUserClient for its shared-user list. The answers arrive
 * later as EventMsg posts and are handled in Event. A new user id comes from a QR scan or a typed
 * entry and goes to AddFriendUi, while a delete starts from a row's right icon in onArrowClick.
 * userList is the shared state: a list result replaces it, a successful delete removes
 * mCurrDelItem from it, and loadUserList redraws the rows from it after either.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.bertsir.zbar.Qr.ScanResult;
import cn.bertsir.zbar.QrManager;

import com.quarotec.androidp2pclientwithlt.DeviceManager;
import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.ExtraFunction;
import com.quarotec.androidp2pclientwithlt.LTUserClient;
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.TipDialogs;
import com.quarotec.androidp2pclientwithlt.ext.LoadingSpinView;
import com.quarotec.androidp2pclientwithlt.ext.ResizableImageView;
import com.quarotec.androidp2pclientwithlt.ext.SettingsItem;
import com.quarotec.androidp2pclientwithlt.model.LTDeviceSharedUserListModel;
import com.quarotec.androidp2pclientwithlt.model.LTSimpleResultResponseModel;
import com.blankj.utilcode.util.ToastUtils;
import com.jaeger.library.StatusBarUtil;
import com.kongzue.dialog.listener.InputDialogOkButtonClickListener;
import com.kongzue.dialog.v2.InputDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceSharingManageActivity extends SettingBaseActivity implements
        View.OnClickListener,
        SettingsItem.OnArrowClickListener {
    private final String TAG = "ManageRoomsList";

    public static final String ARG_GID = "ARG_GID";

    @BindView(R.id.id_toolbar_normal)
    RelativeLayout toolbar_normal;
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;

    @BindView(R.id.id_rooms_list_container)
    LinearLayout rooms_list_container;
    @BindView(R.id.empty_view)
    RelativeLayout empty_view;
    @BindView(R.id.empty_tip)
    TextView empty_tip;
    @BindView(R.id.empty_pic)
    ResizableImageView empty_pic;
    @BindView(R.id.wait_spin_view)
    LoadingSpinView wait_spin_view;


    Typeface mIconfont;
    DeviceManager.Device mDevice;
    /**
     * Holds the last list received from the server; loadUserList draws one row per entry, in this
     * order.
     */
    List<LTDeviceSharedUserListModel.DUserItem> userList = new ArrayList<>();

    public static final String ARG_USER_SCANED = "ARG_USER_SCANED";

    /**
     * Id of the user last sent in an add request, set in AddFriendUi.
     */
    String mCurrAddUser = "";

    /**
     * Row chosen for deletion, kept until the delete result arrives so that exact item can be
     * taken out of userList; a second delete tap before then overwrites it.
     */
    LTDeviceSharedUserListModel.DUserItem mCurrDelItem = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_rooms_list);
        ButterKnife.bind(this);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);

        // Registration happens before the device check, so if that check finishes the activity,
        // the unregister in onDestroy still pairs with it.
        EventBus.getDefault().register(this);

        // Icon font that lets the toolbar buttons render glyph strings such as R.string.icon_back
        // as icons.
        mIconfont = Typeface.createFromAsset(getAssets(),P2PDefines.ALIBABA_ICON_FONT_PATH);

        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);
        main_toolbar_iv_left.setText(R.string.icon_back);
        toolbar_title.setText(getString(R.string.device_share));

        main_toolbar_iv_right.setText(getString(R.string.add));
        main_toolbar_iv_right.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        empty_tip.setText(R.string.no_sharing);

        main_toolbar_iv_left.setOnClickListener(this);
        main_toolbar_iv_right.setOnClickListener(this);

        // Stays hidden until loadUserList decides, from the first list result, whether there are
        // any users to show.
        empty_view.setVisibility(View.GONE);

        Intent intent = getIntent();
        String gid = intent.getStringExtra(ARG_GID);
        // Without a known device there is no devno to query, so the screen closes at once and
        // nothing is requested.
        mDevice = DeviceManager.getInstance().findDeviceFromUid(gid);
        if (mDevice==null) {
            Log.e(TAG, "sid is null!!");
            finish();
            return;
        }
        empty_pic.setImageResource(R.drawable.share_to_other);

        // The spinner stays up until LT_GET_SHARE_DEV_LIST_RESULT reaches Event, which hides it.
        wait_spin_view.show();
        LTUserClient.getInstance().GetSharedDeviceList(mDevice.thisDevServerInfo.devno);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The left toolbar button closes the screen; the right one opens the QR scanner to choose a
     * user to share with.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_toolbar_iv_left: {
                finish();
                break;
            }
            case R.id.main_toolbar_iv_right:
                // The scan config supplies the scan screen's texts. A successful scan passes the
                // decoded text straight to AddFriendUi as the user id, with no check of its form.
                QrManager.getInstance().init(ExtraFunction.buildQrScanConfig(
                        getString(R.string.scan_user_qrcode),
                        getString(R.string.tip_put_qr_code_in_box),
                        getString(R.string.tip_select_qr_image),
                        true)).startScan(this, new QrManager.OnScanResultCallback() {
                    @Override
                    public void onScanSuccess(ScanResult result) {
                        Log.i("QRCode", "onScanSuccess: " + result.getContent());

                        AddFriendUi(result.getContent());
                    }

                    @Override
                    public void onOpenInputDialog(final AppCompatActivity qrScanActivity) {
                        // Manual entry offered from the scan screen. An empty entry only shows a
                        // toast and leaves the dialog open; otherwise the dialog and the scan
                        // activity are both closed before the add request is sent.
                        InputDialog.show(qrScanActivity, getString(R.string.tip),
                                getString(R.string.tip_input_user_id), getString(R.string.ok),
                                new InputDialogOkButtonClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog, String inputText) {
                                        if (TextUtils.isEmpty(inputText)) {
                                            ToastUtils.showShort(R.string.tip_input_user_id_first);
                                            return;
                                        }
                                        dialog.dismiss();
                                        qrScanActivity.finish();
                                        AddFriendUi(inputText);
                                    }
                                }, getString(R.string.cancel));
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Shows the spinner and asks LTUserClient to share mDevice with user_id; the outcome comes
     * back later as LT_ADD_SHARING_USER_RESULT.
     */
    void AddFriendUi(String user_id) {
        wait_spin_view.show();
        mCurrAddUser = user_id;
        LTUserClient.getInstance().AddNewSharingUser(mCurrAddUser, mDevice);

    }

    /**
     * Runs on the main thread, so views can be changed directly. Each result case hides the
     * spinner first, then either handles success and returns, or falls through to an error dialog.
     * A wrong body type or a null re value throws inside the try, is logged, and ends in that same
     * error dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {
        switch (msg._msg_type) {
            // shared user list received
            case EventMsg.LT_GET_SHARE_DEV_LIST_RESULT: {
                wait_spin_view.hide();
                try {
                    LTDeviceSharedUserListModel result = (LTDeviceSharedUserListModel) msg._msg_body;
                    // Both re values "1" and "2" count as a usable list. The whole list is
                    // replaced; a null share list leaves it empty, which makes loadUserList show
                    // the empty view.
                    if (result.getRe().equals("1") || result.getRe().equals("2")) {
                        userList.clear();
                        List<LTDeviceSharedUserListModel.DUserItem> list = result.getShareList();
                        if (list != null)
                            userList.addAll(list);
                        loadUserList();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }




                // The dialog can't be cancelled, and its button closes the screen, so the user
                // never stays on a screen without a list.
                TipDialogs.showNormalInfoDialog(DeviceSharingManageActivity.this, getString(R.string.error), getString(R.string.fail_get_user_list), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).setCanCancel(false);
                break;
            }
            // sharing user added
            case EventMsg.LT_ADD_SHARING_USER_RESULT: {
                wait_spin_view.hide();
                try {
                    LTSimpleResultResponseModel result = (LTSimpleResultResponseModel) msg._msg_body;
                    // On success the list is fetched again instead of being edited in place, so
                    // the new row comes from the server's reply. The spinner is shown again for
                    // that second request.
                    if (result.getRe().equals("1")) {
                        Toast.makeText(DeviceSharingManageActivity.this, R.string.add_new_user_success, Toast.LENGTH_SHORT).show();
                        wait_spin_view.show();
                        LTUserClient.getInstance().GetSharedDeviceList(mDevice.thisDevServerInfo.devno);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // An add failure only shows a dialog; the screen stays open for another try.
                TipDialogs.showNormalInfoDialog(DeviceSharingManageActivity.this, getString(R.string.error), getString(R.string.add_sharing_user_fail), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                break;
            }
            // sharing user deleted
            case EventMsg.LT_DEL_SHARING_USER_RESULT: {
                wait_spin_view.hide();
                try {
                    LTSimpleResultResponseModel result = (LTSimpleResultResponseModel) msg._msg_body;
                    if (result.getRe().equals("1")) {
                        // Removes by equality. If mCurrDelItem is null or no longer in the list,
                        // nothing is removed and the rows are redrawn unchanged.
                        userList.remove(mCurrDelItem);

                        loadUserList();

                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Unlike an add failure, dismissing this dialog also closes the screen.
                TipDialogs.showNormalInfoDialog(DeviceSharingManageActivity.this, getString(R.string.error), getString(R.string.del_sharing_user_fail), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });

                break;
            }
        }
    }

    /**
     * Rebuilds every row from scratch; old rows are removed first, so calling it twice doesn't
     * duplicate entries. The empty view is shown exactly when userList has no items.
     */
    void loadUserList() {
        rooms_list_container.removeAllViews();
        if (userList.size()==0) {
            empty_view.setVisibility(View.VISIBLE);
        } else {
            empty_view.setVisibility(View.GONE);
        }

        for (int i=0; i<userList.size(); i++) {
            LTDeviceSharedUserListModel.DUserItem dUserItem = userList.get(i);
            SettingsItem friendsRoomItem = new SettingsItem(this);

            // Each row shows the user id with the default head image and a red delete icon on the
            // right. That icon's click reaches onArrowClick, with this DUserItem given to the row.
            friendsRoomItem.initMine(R.drawable.head, dUserItem.userid, "", true)
                    .setRootPaddingTopBottom(10, 10)
                    .setLeftIconSize(48, 48)
                    .setTextContentSize(14)
                    .setIvRightIcon(R.drawable.delete_red)
                    .setRightIconSize(48, 32)
                    .setOnArrowClickListener(this, dUserItem);

            rooms_list_container.addView(friendsRoomItem);
        }
    }

    @Override
    public void onArrowClick(View view) {
        // Reads the clicked view's tag as the user item, remembers it for the delete result, and
        // sends a delete for that user on the item's own devno. If the tag isn't a DUserItem, the
        // cast throws before the spinner is shown, so no request goes out and nothing waits on a
        // result.
        try {
            LTDeviceSharedUserListModel.DUserItem dUserItem = (LTDeviceSharedUserListModel.DUserItem)view.getTag();
            mCurrDelItem = dUserItem;
            wait_spin_view.show();
            LTUserClient.getInstance().DeleteSharingUser(dUserItem.userid, dUserItem.devno);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult requestCode:" + requestCode + "-resultCode:" + resultCode);
        if (resultCode != 1) {
            Log.d(TAG, "resultCode != 1.");
        }
    }

}
