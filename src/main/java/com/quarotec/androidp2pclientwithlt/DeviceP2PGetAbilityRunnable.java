/*
 * Runs one P2P session for one gid. It opens a non-reconnecting GlnkChannel with the given
 * credentials, polls each second until the listener reports authorization, sends request 1237, and
 * then polls until the 1238 reply has been written into the DeviceManager entry. GlnkSource is the
 * channel's listener, and its two volatile flags are the only state it shares with run. The
 * channel is stopped and released once the waits end or an exception is caught.
 */
package com.quarotec.androidp2pclientwithlt;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.quarotec.androidp2pclientwithlt.PrivateProto.LTDeviceInfoModel;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import org.greenrobot.eventbus.EventBus;

/**
 * 连接P2P服务器获取该设备的能力集和通道数信息
 */

public class DeviceP2PGetAbilityRunnable implements Runnable {

    String mUsername;
    String mPwd;
    String mGid;
    public DeviceP2PGetAbilityRunnable(String gid, String username, String pwd){
        mGid = gid;
        mUsername = username;
        mPwd = pwd;
    }

    @Override
    public void run() {
        GlnkSource source = new GlnkSource(mGid);
        GlnkChannel channel = new GlnkChannel(source);
        try {
            int AuthType = 0;
            int PriType = 3;
            int HandleType = 2;

            channel.setMetaData(mGid, mUsername, mPwd, AuthType, PriType, HandleType);
            channel.setReconnectable(false);
            channel.start();
            // Both waits share one budget of 12 one-second checks. If the fourth check finds a
            // connection, the counter is at 8, so the reply gets at most 8 more checks. With no
            // connection the counter ends at -1 and the second loop never runs.
            int connect_timeout_wait = 12;
            while (connect_timeout_wait-- > 0){
                if(source.isConnected){
                    break;
                }
                Thread.sleep(1000);
            }
            // The request goes out only after authorization; otherwise the second wait finds its
            // budget already spent.
            if(source.isConnected) {
                int type = 1237;
                byte[] buf = "\0".getBytes();
                channel.sendData(type, buf);
            }

            //等待能力集返回，与连接等待共用剩余的超时次数
            while (connect_timeout_wait-- > 0){
                if(source.isCapGot){
                    break;
                }
                Thread.sleep(1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so the channel is released after both timeouts and caught exceptions.
        channel.stop();
        channel.release();
    }

    class GlnkSource extends DataSourceListener2 {
        private static final String TAG = "GetP2pAbilityThread";
        String uid;
        public GlnkSource(String uid) {
            this.uid = uid;
        }

        /**
         * Set by listener callbacks and read by the polling loops in run; volatile makes those
         * writes visible across threads.
         */
        public volatile boolean isConnected = false;
        public volatile boolean isCapGot = false;
        
        @Override
        public void onPermision(int arg0) {
        }

        @Override
        public void onReConnecting() {
        }

        @Override
        public void onModeChanged(int arg0, String arg1, int arg2) {
        }

        @Override
        public void onDisconnected(int what) {
            super.onDisconnected(what);
        }

        @Override
        public void onConnected(int arg0, String arg1, int arg2) {
            super.onConnected(arg0, arg1, arg2);
        }

        @Override
        public void onDataRate(int arg0) {
        }

        @Override
        public void onAVStreamFormat(byte[] arg0) {
            super.onAVStreamFormat(arg0);
        }

        @Override
        public void onAuthorized(int what) {
            // Only what == 1 counts as connected; any other value leaves run waiting until its
            // checks run out.
            if (what == 1) {
                isConnected = true;
            }
        }

        @Override
        public void onIOCtrl(int type, byte[] buf) {
            super.onIOCtrl(type, buf);
            Log.d(TAG, uid+" onIOCtrl type:"+type);
            switch (type){
                //设备信息
                case 1238:
                {
                    try {
                        String json = new String(buf);
                        Log.i(TAG, json);
                        DeviceManager.Device device = DeviceManager.getInstance().findDeviceFromUid(uid);
                        // With no device for this uid the method returns before isCapGot is set,
                        // so run waits out its remaining checks.
                        if(device == null) {
                            return;
                        }
                        LTDeviceInfoModel deviceInfoModel = JSON.parseObject(json, LTDeviceInfoModel.class);

                        DeviceManager.addCapFuns(device, deviceInfoModel.Capability);
                        device.channel_num = deviceInfoModel.Channels;
                        device.channel_status = deviceInfoModel.ChnStatus;
                        // OR-ed in, so an earlier true is kept when PTZ is 0.
                        device.ptzSupport |= deviceInfoModel.PTZ!=0?true:false;
                        EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.LT_DEVICE_STATE_CHANGE, ""));
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // Also set after a parse failure, since the catch falls through; either way
                    // this ends the second wait in run.
                    isCapGot = true;
                }
                break;
            }
        }

        @Override
        public void onIOCtrlByManu(byte[] buf) {
        }
    }
}
