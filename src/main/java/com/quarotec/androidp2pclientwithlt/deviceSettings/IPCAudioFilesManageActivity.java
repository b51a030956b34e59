/*
 * Lists the audio files stored on a connected device and lets the user choose, delete or add one.
 * A listing is command 1021 sent with the XML from makeOEMMP3FilesReqXml. The reply comes back
 * through EventBus, is parsed into mFilesList and is drawn by loadUserList. Adding turns typed
 * text into an mp3 by online speech synthesis, uploads it, lists the files again and plays the new
 * file once with command 1083. Deleting sends command 1024 and lists again, and choosing a row
 * returns its path to the caller and closes the screen.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.GlobalData;
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.TipDialogs;
import com.quarotec.androidp2pclientwithlt.ext.LoadingSpinView;
import com.quarotec.androidp2pclientwithlt.ext.ResizableImageView;
import com.quarotec.androidp2pclientwithlt.ext.SettingsItem;
import com.quarotec.androidp2pclientwithlt.ext.SjLineEdit;
import com.quarotec.androidp2pclientwithlt.model.LTDeviceSharedUserListModel;
import com.quarotec.androidp2pclientwithlt.model.LTSimpleResultResponseModel;
import com.quarotec.txt2voicesynthesizer.OnlineText2Voice;
import com.jaeger.library.StatusBarUtil;
import com.kongzue.dialog.listener.InputDialogOkButtonClickListener;
import com.kongzue.dialog.v2.InputDialog;

import ipc.android.sdk.com.NetSDK_RecordList;
import ipc.android.sdk.com.NetSDK_Record_File_List;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Row callbacks from SettingsItem: a tap on the right icon is a delete request (onArrowClick), and
 * a tap on the row is a choice (onRootClick).
 */
public class IPCAudioFilesManageActivity extends SettingBaseActivity implements
        View.OnClickListener, SettingsItem.OnArrowClickListener, SettingsItem.OnRootClickListener {
    private final String TAG = "IPCAudioFilesActivity";

    /**
     * Intent extra with the path of the file already chosen; that row gets the select icon and
     * cannot be deleted.
     */
    public static final String ARG_SELECT_AUDIO_FILE = "ARG_SELECT_AUDIO_FILE";

    @BindView(R.id.id_toolbar_normal)
    RelativeLayout toolbar_normal;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;

    @BindView(R.id.wait_spin_view)
    LoadingSpinView wait_spin_view;

    @BindView(R.id.id_rooms_list_container)
    LinearLayout rooms_list_container;

    @BindView(R.id.empty_view)
    RelativeLayout empty_view;
    @BindView(R.id.empty_pic)
    ResizableImageView empty_pic;
    @BindView(R.id.empty_tip)
    TextView empty_tip;

    Typeface mIconfont;

    /**
     * Rows built from the last listing reply: devno holds the file path on the device and userid
     * holds the label shown.
     */
    List<LTDeviceSharedUserListModel.DUserItem> mFilesList = new ArrayList<>();

    /**
     * Item last tapped in onArrowClick; the LT_DEL_SHARING_USER_RESULT branch removes it from
     * mFilesList on success.
     */
    LTDeviceSharedUserListModel.DUserItem mCurrDelItem = null;

    /**
     * Path of the chosen file, made non-null in onCreate; each row's path is compared with it to
     * pick the row's icon and to refuse its deletion.
     */
    String mSelectedPath = "";

    /**
     * Listing request built once in onCreate and resent on every refresh; it is an empty string if
     * building the XML failed.
     */
    String mReqFileXml;

    /**
     * Set while a synthesized file is on its way; the next listing reply plays the new file and
     * clears it, and both synthesis failure paths clear it too.
     */
    boolean mTestAudioMark;
    /**
     * Every path of the previous listing joined with no separator; a path that is not a substring
     * of it counts as new.
     */
    String mTestAudioFileName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_rooms_list);

        ButterKnife.bind(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);
        // Registered here and unregistered in onDestroy, so Event only gets replies while the
        // activity exists.
        EventBus.getDefault().register(this);

        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);

        main_toolbar_iv_left.setText(R.string.icon_back);
        toolbar_title.setText(getString(R.string.audio_files));
        main_toolbar_iv_right.setText(getString(R.string.add));
        main_toolbar_iv_right.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        empty_tip.setText(R.string.no_audio);

        main_toolbar_iv_left.setOnClickListener(this);
        main_toolbar_iv_right.setOnClickListener(this);

        empty_view.setVisibility(View.GONE);
        empty_pic.setImageResource(R.drawable.share_to_other);

        mSelectedPath = getIntent().getStringExtra(ARG_SELECT_AUDIO_FILE);
        // getStringExtra gives null when the caller passed no path; an empty string keeps
        // mSelectedPath a real string for the equals checks in loadUserList and onArrowClick.
        if (mSelectedPath == null) {
            mSelectedPath = "";
        }

        // Hidden again when the 1021 reply reaches Event.
        wait_spin_view.show();
        mReqFileXml = makeOEMMP3FilesReqXml();
        // The reply to this listing request arrives as a LAN_SETTING_EXCHANGE_RESULT message with
        // cmd 1021.
        CurrentCtrl.getInstance().getCurrentCtrl().P2PSystemControl(
                1021,
                mReqFileXml);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_toolbar_iv_left:
                finish();
                break;

            case R.id.main_toolbar_iv_right:
                // Spinner position 0 is the male_voice label and selects vcnName "xiaoyu" below;
                // any other position selects "xiaoyan".
                String[] speaker = {getString(R.string.male_voice), getString(R.string.female_voice)};

                View cv = LayoutInflater.from(this).inflate(R.layout.dialog_text_to_speech, null, false);
                SjLineEdit text_input = cv.findViewById(R.id.text_input);
                Spinner sp_speaker = cv.findViewById(R.id.sp_speaker);

                sp_speaker.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, speaker));

                text_input.initTextInput(R.string.text_to);
                // The typed text is capped at 160 characters.
                text_input.setMaxInputLen(160);
                text_input.getLeftTextView().setTextColor(getResources().getColor(R.color.black_2));

                InputDialog.show(this, getString(R.string.text_to_speech),
                        getString(R.string.empty_txt),
                        getString(R.string.ok), new InputDialogOkButtonClickListener() {
                    @Override
                    public void onClick(Dialog dialog, String inputText) {
                        // The text is read from the custom view's SjLineEdit, not from inputText.
                        String text = text_input.getInputString();
                        if (TextUtils.isEmpty(text)) {
                            Toast.makeText(IPCAudioFilesManageActivity.this, R.string.speech_text, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        dialog.dismiss();
                        wait_spin_view.show();
                        mTestAudioMark = true;
                        // Only spaces are replaced: for example "hello world" gives storage_dir0 +
                        // APP_TTS_TMP_DIR + "/hello_world.mp3".
                        String filePath = GlobalData.storage_dir0 + P2PDefines.APP_TTS_TMP_DIR + "/" + text.replaceAll(" ", "_") + ".mp3";
                        String vcnName = sp_speaker.getSelectedItemPosition() == 0 ? "xiaoyu" : "xiaoyan";
                        // A false return is a synchronous failure. The spinner is hidden and the mark
                        // cleared here because no listing response will arrive to take them.
                        if (!OnlineText2Voice.getInstance().SynthesizerToFile(text, vcnName, filePath, new OnlineText2Voice.SynthesizerProgress() {
                            @Override
                            public void onSynthesizerComplete(boolean isFailed, String filePath) {
                                if (!isFailed) {
                                    // When the upload ends, UPLOAD_FILE_FINISH requests a new
                                    // listing, and because mTestAudioMark is set, that reply plays
                                    // the new file.
                                    CurrentCtrl.getInstance().getCurrentCtrl().P2PUploadMp3File(filePath);
                                } else {
                                    Log.w(TAG, "onSynthesizerComplete fail!");
                                    File f = new File(filePath);
                                    f.delete();
                                    // No upload follows, so no listing response will hide the
                                    // spinner or take the test-play mark.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mTestAudioMark = false;
                                            wait_spin_view.hide();
                                            Toast.makeText(IPCAudioFilesManageActivity.this, R.string.tts_fail, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onSynthesizerProgress(int percent) {

                            }
                        })) {
                            Log.e(TAG, "OnlineText2Voice fail!");
                            mTestAudioMark = false;
                            wait_spin_view.hide();
                            Toast.makeText(IPCAudioFilesManageActivity.this, R.string.tts_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, getString(R.string.cancel), new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCustomView(cv);
                break;
        }
    }

    /**
     * Runs on the main thread, so views can be changed directly; each case handles the reply to
     * one kind of request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {
        switch (msg._msg_type) {
            case EventMsg.LT_ADD_SHARING_USER_RESULT:
                wait_spin_view.hide();
                break;

            case EventMsg.LT_DEL_SHARING_USER_RESULT:
                wait_spin_view.hide();
                try {
                    LTSimpleResultResponseModel model = (LTSimpleResultResponseModel) msg._msg_body;
                    // Only a result of "1" counts as success; a wrong body type or a null field
                    // throws, is caught, and falls through to the error dialog.
                    if (model.getRe().equals("1")) {
                        mFilesList.remove(mCurrDelItem);
                        loadUserList();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Dismissing this dialog also closes the activity.
                TipDialogs.showNormalInfoDialog(IPCAudioFilesManageActivity.this, getString(R.string.error), getString(R.string.del_sharing_user_fail),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                finish();
                            }
                        });
                break;

            case EventMsg.LAN_SETTING_EXCHANGE_RESULT:
                EventMsg.LanSettingExchangeResult result = (EventMsg.LanSettingExchangeResult) msg._msg_body;
                // cmd names the request this reply answers: 1021 is a listing, 1022 a send start,
                // 1024 a delete.
                if (result.cmd == 1021) {
                    Log.d(TAG, "rec files resp:" + result.response);
                    // Hidden before parsing, so a reply that fails to parse still clears the
                    // spinner.
                    wait_spin_view.hide();
                    try {
                        NetSDK_RecordList recordList = NetSDK_RecordList.fromXML(result.response);
                        // Replies with any other searchMode leave the current list and rows as
                        // they are.
                        if (recordList.searchMode == 0) {
                            mFilesList.clear();
                            int i = 0, j = 0;
                            List<NetSDK_Record_File_List.FileInfo> flst = recordList.getRecordFileList();
                            // 播放一次新上传的音频文件
                            if(mTestAudioMark) {
                                // Only the first file that is new, or whose path contains
                                // "upload.mp3", is played. Example: previous paths joined as
                                // "/opt/a.mp3/mnt/b.mp3" and a reply of /opt/a.mp3, /mnt/b.mp3,
                                // /mnt/c.mp3 plays /mnt/c.mp3.
                                for (NetSDK_Record_File_List.FileInfo info : flst) {
                                if(!mTestAudioFileName.contains(info.FilePath)  || info.FilePath.contains("upload.mp3")) {
                                    CurrentCtrl.getInstance().getCurrentCtrl().P2PSystemControl(
                                            1083,
                                            makeAudioTextReqXml(info.FilePath));
                                    break;
                                    }
                                }
                                // Cleared whether or not a file matched, so only the first listing
                                // after a synthesis can play anything.
                                mTestAudioMark = false;
                            }
                            // Rebuilt from this reply in the loop below, ready for the next
                            // comparison.
                            mTestAudioFileName = "";
                            for (NetSDK_Record_File_List.FileInfo info : flst) {
                                LTDeviceSharedUserListModel.DUserItem item = new LTDeviceSharedUserListModel.DUserItem();
                                item.devno = info.FilePath;
                                // Paths under /opt are labelled as default audio and the rest as
                                // user audio, each with its own counter from 1. Example: /opt/a,
                                // /mnt/x, /opt/b give def_audio+"1", user_audio+"1",
                                // def_audio+"2".
                                if (info.FilePath.startsWith("/opt")) {
                                    item.userid = getString(R.string.def_audio) + ((++i));
                                } else {
                                    item.userid = getString(R.string.user_audio) + ((++j));
                                }
                                mFilesList.add(item);
                                mTestAudioFileName += info.FilePath;
                            }
                            loadUserList();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (result.cmd == 1022) {
                    Log.d(TAG, "File start send ok");
                } else if (result.cmd == 1024) {
                    Log.d(TAG, "File delete ok");
                    // A confirmed delete lists the files again, so the removed file drops out of
                    // the rows.
                    CurrentCtrl.getInstance().getCurrentCtrl().P2PSystemControl(
                            1021,
                            mReqFileXml);
                }
                break;
            case EventMsg.UPLOAD_FILE_FINISH:
                // The body is expected to be a Boolean; any other type throws and is caught, and
                // the refresh below still runs.
                try {
                    boolean isSuccess  = (boolean)msg._msg_body;
                    if(!isSuccess) {
                        Toast.makeText(this, R.string.tts_upload_fail, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 刷新一下
                CurrentCtrl.getInstance().getCurrentCtrl().P2PSystemControl(
                        1021,
                        mReqFileXml);
                break;
        }
    }

    /**
     * Rebuilds every row from mFilesList and shows the empty view when there are none. The right
     * icon matches what onArrowClick allows: select for the chosen file, empty for /opt files,
     * delete for the rest. The chosen-file check comes first, so a chosen /opt file shows select.
     * Each row gets its item here, and the click handlers expect to read it back from v.getTag().
     */
    void loadUserList() {
        rooms_list_container.removeAllViews();
        if (mFilesList.size() == 0) {
            empty_view.setVisibility(View.VISIBLE);
        } else {
            empty_view.setVisibility(View.GONE);
        }
        for (LTDeviceSharedUserListModel.DUserItem item : mFilesList) {
            int icon = R.drawable.delete_red;
            if(item.devno.equals(mSelectedPath)) {
                icon = R.drawable.select;
            } else if (item.devno.startsWith("/opt")) {
                icon = R.drawable.empty;
            }
            SettingsItem si = new SettingsItem(this).initMine(R.drawable.audio_file, item.userid, "", true)
                    .setRootPaddingTopBottom(10, 10)
                    .setLeftIconSize(48, 48)
                    .setTextContentSize(14)
                    .setIvRightIcon(icon)
                    .setRightIconSize(48, 32)
                    .setOnRootClickListener(this, item)
                    .setOnArrowClickListener(this, item);
            rooms_list_container.addView(si);
        }
    }

    @Override
    public void onArrowClick(View v) {
        try {
            mCurrDelItem = (LTDeviceSharedUserListModel.DUserItem) v.getTag();
            if(mCurrDelItem.devno.startsWith("/opt")) {
                return;
            }
            if(mCurrDelItem.devno.equals(mSelectedPath)) {
                return;
            }
            Log.d(TAG, "delete file:" + mCurrDelItem.devno);
            CurrentCtrl.getInstance().getCurrentCtrl().P2PSystemControl(
                    1024,
                    makeDelFileReqXml(mCurrDelItem.devno));
            // 刷新
            CurrentCtrl.getInstance().getCurrentCtrl().P2PSystemControl(
                    1021,
                    mReqFileXml);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRootClick(View v) {
        try {
            LTDeviceSharedUserListModel.DUserItem item = (LTDeviceSharedUserListModel.DUserItem) v.getTag();
            mSelectedPath = item.devno;
            loadUserList();
            Intent intent = new Intent();
            intent.putExtra("FILE_NAME", item.devno);
            setResult(1, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one REQUEST_PARAM element whose attributes ask for page 0 of the OEMMP3 files on
     * stream 0. It is written to a StringWriter with no XML declaration, and any exception gives
     * an empty string.
     */
    private String makeOEMMP3FilesReqXml() {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();
            Document document = builder.newDocument();

            Element root = document.createElement("REQUEST_PARAM");
            document.appendChild(root);

            root.setAttribute("SearchMode", String.valueOf(0)); // search 0 itemlist
            root.setAttribute("RecordMode", "SCHEDULE");
            root.setAttribute("MediaType", "OEMMP3"); // audio
            root.setAttribute("StreamIndex", "0"); // 0 main 1 sub
            root.setAttribute("Page", "0"); // page

            TransformerFactory tff = TransformerFactory.newInstance();
            Transformer tf = tff.newTransformer();
            tf.setOutputProperty(OutputKeys.ENCODING, "gb2312");
            tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); // 不输出XML声明
            StringWriter writer = new StringWriter();
            PrintWriter out = new PrintWriter(writer);
            tf.transform(new DOMSource(document), new StreamResult(out));

            return writer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The path becomes an attribute value, which the DOM serialiser escapes, for example & as
     * &amp;.
     */
    private String makeDelFileReqXml(String filePath) {
        // Any exception gives an empty string, and onArrowClick sends that as the delete request
        // as it is.
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();
            Document document = builder.newDocument();

            Element root = document.createElement("REQUEST_PARAM");
            document.appendChild(root);

            root.setAttribute("FileName", filePath);

            TransformerFactory tff = TransformerFactory.newInstance();
            Transformer tf = tff.newTransformer();
            tf.setOutputProperty(OutputKeys.ENCODING, "gb2312");
            tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); // 不输出XML声明
            StringWriter writer = new StringWriter();
            PrintWriter out = new PrintWriter(writer);
            tf.transform(new DOMSource(document), new StreamResult(out));

            return writer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Builds the play request for command 1083: the device path of the file plus PlayTimes 1, in
     * the same form as the other requests, or an empty string on any exception.
     */
    private String makeAudioTextReqXml(String filePath) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();
            Document document = builder.newDocument();

            Element root = document.createElement("REQUEST_PARAM");
            document.appendChild(root);

            root.setAttribute("FileName", filePath);
            root.setAttribute("PlayTimes", "1"); // 播放次数

            TransformerFactory tff = TransformerFactory.newInstance();
            Transformer tf = tff.newTransformer();
            tf.setOutputProperty(OutputKeys.ENCODING, "gb2312");
            tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); // 不输出XML声明
            StringWriter writer = new StringWriter();
            PrintWriter out = new PrintWriter(writer);
            tf.transform(new DOMSource(document), new StreamResult(out));

            return writer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
