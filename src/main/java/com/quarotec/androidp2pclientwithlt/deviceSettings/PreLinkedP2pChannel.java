/*
 * Keeps one settings channel per device gid open in the background. Callers register devices with
 * addOrUpdateLinker and report whether each is online with setDeviceStatus. A loop in
 * reconnect_runnable then connects online devices flagged as disconnected, sends periodic
 * keepalives and tears down the channels of offline devices. Each channel reports to a
 * GlnkCfgDataSource, which marks the linker authorized or disconnected and asks for device
 * capabilities once authorized. It then passes capability replies to DeviceManager and XML replies
 * to the EventBus. While isPrelinkOpen is false, start, lookups and registration all do nothing.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.quarotec.androidp2pclientwithlt.DeviceManager;
import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.GlobalData;
import com.quarotec.androidp2pclientwithlt.PrivateProto.ErrorCodeToStr;
import com.quarotec.androidp2pclientwithlt.PrivateProto.LTDeviceInfoModel;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.greenrobot.eventbus.EventBus;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Deprecated
public class PreLinkedP2pChannel {
    private final static String TAG = "PreLinkedP2pChannel";

    /**
     * Linkers keyed by gid; every read and write of the map holds mLinkerLock, including the whole
     * pass of the reconnect loop.
     */
    Map<String,PreLinker> mLinkerMap = new HashMap<>();
    final Object mLinkerLock = new Object();
    /**
     * Master switch: with it false, start never creates the thread and findLinker always returns
     * null, so the add, update, status and force-reconnect calls have no effect.
     */
    boolean isPrelinkOpen = false;
    /**
     * Loop condition for reconnect_runnable; stop clears it so the loop ends after its current
     * pass or sleep.
     */
    boolean mIsPrelinkRun = false;
    Thread mReconnectThread = null;

    private static final PreLinkedP2pChannel ourInstance = new PreLinkedP2pChannel();

    /**
     * 线程安全的单例模式
     */
    public static PreLinkedP2pChannel getInstance() {
        return ourInstance;
    }

    private PreLinkedP2pChannel() {
        // The singleton starts its reconnect thread as soon as the class is first used, provided
        // isPrelinkOpen is set.
        start();
    }

    public synchronized void start(){
        // Starts at most one reconnect thread; a second call while one exists does nothing, and a
        // call after stop() can start a new one because stop nulls the reference.
        if(isPrelinkOpen && mReconnectThread == null){
            mIsPrelinkRun = true;
            mReconnectThread = new Thread(reconnect_runnable);
            mReconnectThread.start();
        }
    }

    public void stop(){
        try {
            mIsPrelinkRun = false;
            if(mReconnectThread != null){
                // Interrupting breaks the thread out of its 5 second sleep; the
                // InterruptedException lands in the loop's catch, which exits the loop.
                mReconnectThread.interrupt();
            }
            mReconnectThread = null;
        }catch (Exception e){
            e.printStackTrace();
        }
        // Releases every channel and leaves each linker flagged disconnected, so a later start
        // would reconnect the online ones on its first pass.
        synchronized (mLinkerLock){
            for (Map.Entry<String,PreLinker> entry : mLinkerMap.entrySet()) {
                String key = entry.getKey();
                PreLinker linker = entry.getValue();
                try {
                    if(linker.mSettingChn != null){
                        Log.d(TAG,key + " stop it!");
                        linker.mSettingChn.stop();
                        linker.mSettingChn.release();
                        linker.mSettingChn = null;
                    }
                    linker.isChnAuthed = false;
                    linker.disconnect = true;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the linker for gid, or null when gid is null, the feature is off or the gid was
     * never added.
     */
    public PreLinker findLinker(String gid){
        if(gid == null)
            return null;
        if(!isPrelinkOpen)
            return null;

        synchronized (mLinkerLock){
            for (Map.Entry<String,PreLinker> entry : mLinkerMap.entrySet()) {
                String key = entry.getKey();
                PreLinker linker = entry.getValue();
                if(gid.equals(key))
                    return linker;
            }
        }

        return null;
    }

    public void addOrUpdateLinker(String mGid, String username, String password) {
        if(!isPrelinkOpen)
            return;
        // An existing linker only has its credentials replaced; the open channel keeps the old
        // ones until it is reconnected, for example through forceReconnect.
        PreLinker linker = findLinker(mGid);
        if(linker != null){
            if(!(linker.username.equals(username) &&
                    linker.password.equals(password))){
                linker.username = username;
                linker.password = password;
                Log.i(TAG,"Update connection of " + mGid);
            }
            return;
        }else{
            // A new linker starts offline and disconnected, so the loop connects it only after
            // setDeviceStatus(gid, true).
            linker = new PreLinker();
            linker.mGid = mGid;
            linker.username = username;
            linker.password = password;

            synchronized (mLinkerLock){
                mLinkerMap.put(mGid,linker);
            }
        }
    }



    /**
     * Only sets flags: the old channel stays open until the loop's next pass calls connect(),
     * which first releases it through disconnect().
     */
    public void forceReconnect(String gid) {
        PreLinker linker = findLinker(gid);
        if(linker != null) {
            linker.isChnAuthed = false;
            linker.disconnect = true;
            Log.i(TAG,"force reconnect:"+ gid);
        }
    }

    public void setDeviceStatus(String gid, boolean isOnline){
        PreLinker linker = findLinker(gid);
        if(linker != null) {
            linker.isDevOnline = isOnline;
        }
    }

    /**
     * Connection state for one device. isDevOnline is set from outside, isChnAuthed by
     * onAuthorized, and disconnect is true whenever the loop should (re)connect it.
     */
    class PreLinker{
        public String mGid;
        public String username;
        public String password;
        /**
         * Timestamp of the latest connect() call, logged in onDisconnected to tell connection
         * attempts apart.
         */
        public long myId = 0;
        public GlnkChannel mSettingChn = null;
        public boolean isDevOnline = false;
        public boolean isChnAuthed = false;
        public boolean disconnect = true;
        final Object mLock = new Object();

        /**
         * Holds the linker's own lock and then GlobalData.ltApiLocker, the same order connect()
         * uses, so channel teardown never overlaps a channel being built.
         */
        public void disconnect() {
            synchronized (mLock){
                synchronized (GlobalData.ltApiLocker) {
                    try{
                        synchronized (GlobalData.ltApiLocker) {
                            if(mSettingChn != null) {
                                mSettingChn.stop();
                                mSettingChn.release();
                                mSettingChn = null;
                                isChnAuthed = false;
                            }
                        }

                        disconnect = true;
                        isChnAuthed = false;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }

        public void connect() {
            // Set before any locks are taken, so a log line may already show the new id while the
            // old channel is still being released.
            myId = System.currentTimeMillis();
            synchronized (mLock) {
                // Releases any previous channel first, so each linker has at most one live
                // GlnkChannel; both locks are reentrant, so calling disconnect() while holding
                // mLock is allowed.
                disconnect();
                synchronized (GlobalData.ltApiLocker) {
                    try {
                        mSettingChn = new GlnkChannel(new GlnkCfgDataSource(mGid, PreLinker.this));
                        mSettingChn.setMetaData(mGid, username, password, 0, 3, 2);
                        // Reconnection is left to the reconnect loop: onDisconnected sets the
                        // disconnect flag and the next pass calls connect() again.
                        mSettingChn.setReconnectable(false);
                        // Cleared before start() so that an onDisconnected raised during or right
                        // after start can set it back to true without being overwritten.
                        disconnect = false;
                        mSettingChn.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    Runnable reconnect_runnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG,"reconnect_runnable start.");
            // Keepalives go out on the first pass at which more than 18 seconds have passed since
            // the last one. With 5 second sleeps and a start time of t, they go out at about t+20
            // s, then t+40 s, and so on.
            long old_keeplive = System.currentTimeMillis();
            while (mIsPrelinkRun) {
                try {
                    synchronized (mLinkerLock) {
                        boolean need_keeplive = false;
                        long mill = System.currentTimeMillis();
                        if (mill > (old_keeplive + 18000)) {
                            need_keeplive = true;
                            old_keeplive = mill;
                        }
                        for (Map.Entry<String, PreLinker> entry : mLinkerMap.entrySet()) {
                            String key = entry.getKey();
                            PreLinker linker = entry.getValue();
                            // Connecting happens inside mLinkerLock, so a slow connect delays the
                            // other linkers and blocks findLinker callers until the pass ends.
                            if (linker.isDevOnline && linker.disconnect) {
                                Log.i(TAG, key + " try reconnect.");
                                linker.connect();
                            }
                            if (need_keeplive && linker.isDevOnline && linker.isChnAuthed) {
                                try {
                                    // Sent only to authorized channels; an exception is logged and
                                    // the loop moves on to the next linker.
                                    linker.mSettingChn.keepliveReq();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            if (!linker.isDevOnline) {
                                // Called for every offline linker on every pass; after the first
                                // call the channel is already null and only the flags are reset.
                                linker.disconnect();
                            }
                        }
                    }
                    Thread.sleep(5000);
                    if(!mIsPrelinkRun)
                        break;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including the interrupt from stop(), ends the thread for
                    // good; mReconnectThread is not cleared here, so start() will not create a new
                    // thread unless stop() has run.
                    break;
                }
            }
        }
    };

    /**
     * Callback target for one channel; uid is the gid used for logging and device lookup, and
     * linker is the state these callbacks update.
     */
    class GlnkCfgDataSource extends DataSourceListener2 {
        String uid;
        PreLinker linker;

        public GlnkCfgDataSource(String uid,PreLinker linker){
            this.uid = uid;
            this.linker = linker;
        }
        @Override
        public void onReConnecting() {
            Log.d(TAG,uid + " onReConnecting..");
        }

        @Override
        public void onPermision(int devStatus) {

        }

        @Override
        public void onDataRate(int rate) {

        }

        @Override
        public void onConnected(int conn_type, String serverip, int channel) {
            super.onConnected(conn_type, serverip, channel);
            Log.d(TAG,uid + " onConnected:" + conn_type);
        }

        @Override
        public void onDisconnected(int connErrcode) {
            super.onDisconnected(connErrcode);
            Log.d(TAG,uid + " linker:"+linker.myId+" onDisconnected:" + ErrorCodeToStr.getAuthErrStrByErrcode(connErrcode));
            // Marks the linker for reconnection on the loop's next pass, if the device is still
            // online.
            linker.isChnAuthed = false;
            linker.disconnect = true;
        }

        @Override
        public void onAuthorized(int result) {
            Log.d(TAG,uid + " onAuthorized:" + result);
            // Only result 1 counts as authorized; any other value clears the flag, which stops
            // keepalives for this channel.
            if(result == 1){
                linker.isChnAuthed = true;
            }else{
                linker.isChnAuthed = false;
            }
            try{
                if(linker.isChnAuthed){
                    Log.d(TAG,uid + " send get p2p device capacity req.");
                    // The request body is a single NUL byte; the reply is handled in onIOCtrl
                    // under type 1238.
                    linker.mSettingChn.sendData(1237,"\0".getBytes());
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onModeChanged(int lill, String url, int lp2pmode) {

        }

        @Override
        public void onIOCtrl(int type, byte[] data) {
            super.onIOCtrl(type, data);
            Log.d(TAG,uid + " onIOCtrl type:" + type);

            // device capacity response
            if(type == 1238){
                try{
                    String json = new String(data);
                    Log.i(TAG,json);
                    // Replies for a gid that DeviceManager does not know are dropped.
                    DeviceManager.Device dev = DeviceManager.getInstance().findDeviceFromUid(uid);
                    if(dev == null)
                        return;
                    LTDeviceInfoModel bean = JSON.parseObject(json,LTDeviceInfoModel.class);
                    DeviceManager.addCapFuns(dev,bean.Capability);
                    dev.channel_num = bean.Channels;
                    // OR-ed in, so once a reply reports PTZ support, a later reply with PTZ 0 does
                    // not clear it.
                    dev.ptzSupport |= (bean.PTZ != 0);

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onIOCtrlByManu(byte[] data) {
            String str = new String(data);
            Log.i(TAG,uid + " onIOCtrlByManu :" + str);

            // xml
            if (str.startsWith("<?xml")){
                try{
                    DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    Document document = documentBuilder.parse(new ByteArrayInputStream(data));
                    // Only the first MESSAGE_HEADER is read, and only its Msg_code attribute is
                    // used.
                    NodeList node_list = document.getElementsByTagName("MESSAGE_HEADER");
                    Node item = node_list.item(0);
                    if(item == null){
                        Log.i(TAG,"not find msg header in xml!!");
                        return;
                    }
                    Element header_element = (Element) item;
                    header_element.getAttribute("Msg_type");
                    String msgCode = header_element.getAttribute("Msg_code");
                    header_element.getAttribute("Msg_flag");
                    boolean ok = false;
                    try{
                        NodeList body = document.getElementsByTagName("MESSAGE_BODY");
                        // Without a body no event is posted, so a listener waiting for this reply
                        // gets nothing.
                        if(body.getLength() <= 0){
                            Log.w(TAG,"msg body not found!");
                            return;
                        }
                        Element msg_body = (Element) body.item(0);
                        NodeList bodyNodeList = msg_body.getChildNodes();
                        for(int i=0;i<bodyNodeList.getLength();i++){
                            Node bodyNode = bodyNodeList.item(i);
                            // ELEMENT_NODE文档元素
                            if(bodyNode.getNodeType() == Node.ELEMENT_NODE) {
                                Element elem = (Element) bodyNode;
                                StringWriter writer = new StringWriter();
                                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                                transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                                transformer.transform(new DOMSource(elem), new StreamResult(new PrintWriter(writer)));

                                EventMsg.LanSettingExchangeResult result = new EventMsg.LanSettingExchangeResult();
                                result.lUser = 0;
                                // Only the low 24 bits of Msg_code are kept, so "16777217"
                                // (0x01000001) is posted as command 1.
                                result.cmd = Integer.parseInt(msgCode) & 0x00ffffff;
                                result.response = writer.toString();
                                EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.LAN_SETTING_EXCHANGE_RESULT, result));
                                ok = true;
                                break;
                            }
                        }
                        // If the body has no element child, an empty response is posted for the
                        // same command.
                        if(!ok){
                            EventMsg.LanSettingExchangeResult result = new EventMsg.LanSettingExchangeResult();
                            result.lUser = 0;
                            // A non-numeric Msg_code throws here; the exception is only logged and
                            // no event is posted.
                            result.cmd = Integer.parseInt(msgCode) & 0x00ffffff;
                            result.response = "";
                            EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.LAN_SETTING_EXCHANGE_RESULT, result));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                return;
            }
        }

        @Override
        public void onAVStreamFormat(byte[] data) {
            super.onAVStreamFormat(data);
            Log.w(TAG, "onAVStreamFormat");
        }
    }
}
