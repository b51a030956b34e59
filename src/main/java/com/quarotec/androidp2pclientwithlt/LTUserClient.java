/*
 * Sends account, device, sharing and cloud-plan requests to the account server and reports each
 * answer on the EventBus under a numeric message code. Each public request method fills a request
 * model and hands it to post, which sends it through NetworkRequest to SERVER_URL plus an action
 * name; the Reply then gets the body, or null. request posts the answer parsed into a model class,
 * requestResult reduces it to a SuccessOrNot, and login also passes the returned device list to
 * DeviceManager. Many requests take the account from GlobalData.loginUserName, which the two login
 * methods set before they send. getWxAuthInfo and wxGet call WeChat's OAuth endpoints directly and
 * block the calling thread.
 */
package com.quarotec.androidp2pclientwithlt;

import android.app.Application;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.jaldezo.ltpushtwo.net.INetworkResponse;
import com.jaldezo.ltpushtwo.net.NetworkRequest;
import com.quarotec.androidp2pclientwithlt.model.LTAddSharingUserReqModel;
import com.quarotec.androidp2pclientwithlt.model.LTBindDeviceReqModel;
import com.quarotec.androidp2pclientwithlt.model.LTDelSharingUserReqModel;
import com.quarotec.androidp2pclientwithlt.model.LTDeleteDeviceRequestModel;
import com.quarotec.androidp2pclientwithlt.model.LTDeviceSharedUserListModel;
import com.quarotec.androidp2pclientwithlt.model.LTEditDeviceInfoModel;
import com.quarotec.androidp2pclientwithlt.model.LTEditUserHeaderImgReqModel;
import com.quarotec.androidp2pclientwithlt.model.LTEditUserPwdReqModel;
import com.quarotec.androidp2pclientwithlt.model.LTEditUserSecurityReqModel;
import com.quarotec.androidp2pclientwithlt.model.LTGetCloudInfoReqModel;
import com.quarotec.androidp2pclientwithlt.model.LTGetCloudInfoResponseParser;
import com.quarotec.androidp2pclientwithlt.model.LTGetPwdBySecurityQuReqModel;
import com.quarotec.androidp2pclientwithlt.model.LTGetPwdBySecurityQuRespModel;
import com.quarotec.androidp2pclientwithlt.model.LTGetSecurityQuestionReqModel;
import com.quarotec.androidp2pclientwithlt.model.LTGetSecurityQuestionRespModel;
import com.quarotec.androidp2pclientwithlt.model.LTGetSharedUserListReqModel;
import com.quarotec.androidp2pclientwithlt.model.LTGetUserInfoRequestModel;
import com.quarotec.androidp2pclientwithlt.model.LTGetUserInfoResponseModel;
import com.quarotec.androidp2pclientwithlt.model.LTLoginAndDeviceListModel;
import com.quarotec.androidp2pclientwithlt.model.LTLoginReqModel;
import com.quarotec.androidp2pclientwithlt.model.LTRegisterReqModel;
import com.quarotec.androidp2pclientwithlt.model.LTSimpleResultResponseModel;
import com.quarotec.androidp2pclientwithlt.model.LTUploadImageFileReqModel;
import com.quarotec.androidp2pclientwithlt.model.LTUploadImageFileRespModel;

import glnk.utils.Base64;
import glnk.utils.RC4Test;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * Client of the cloud account server. Every request goes out as NetworkRequest posts it (JSON in the
 * RC4/Base64 encoding) to the server URL setting plus the action name; each answer is posted on the
 * event bus under the code its screens subscribe to.
 */
public class LTUserClient {
    private static final String TAG = "LTUserClient";
    /**
     * Sent as appid, with WX_APP_SECRET as secret, in the access_token request of getWxAuthInfo.
     */
    private static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";
    private static final String WX_APP_SECRET = "WX_APP_SECRET_PLACEHOLDER";

    /** The cloud account server (system property "lt.server.url"). */
    public static String SERVER_URL = System.getProperty("lt.server.url", "http://127.0.0.1:18060/api/");
    /** WeChat's OAuth API (system property "wx.api.url"). */
    public static String WX_API_URL = System.getProperty("wx.api.url", "http://127.0.0.1:18060/sns/");

    private static LTUserClient ourInstance = new LTUserClient();
    /**
     * Static so that GetPlang can read it; while init has not run it is null and GetPlang falls
     * back to the default locale.
     */
    private static Application mApp;

    /** Set once a login request has gone out. */
    public static boolean loginReqSend = false;

    /**
     * A single instance that parse uses for every answer.
     */
    private final Gson gson = new Gson();

    public static LTUserClient getInstance() {
        return ourInstance;
    }

    /**
     * Needed only so GetPlang can follow the app's configured locale; the client uses the app
     * nowhere else.
     */
    public void init(Application app) {
        mApp = app;
    }

    /** 1 when the app shows Chinese, 2 otherwise. */
    public static int GetPlang() {
        // Only the language part is compared, so zh_CN and zh_TW both give 1, and en_US gives 2.
        Locale locale = mApp == null ? Locale.getDefault() : mApp.getResources().getConfiguration().locale;
        return "zh".equals(locale.getLanguage()) ? 1 : 2;
    }

    //---------------------------------------------------------------- account

    public void LoginAccount(String user, String pwd, boolean b, int why) {
        // last_login_type and ltype are 0 here and 1 in the WeChat login.
        GlobalData.last_login_type = 0;
        GlobalData.loginUserName = user;
        GlobalData.loginPassword = pwd;
        LTLoginReqModel req = new LTLoginReqModel();
        req.setUa(user);
        req.setUp(pwd);
        req.setLtype("0");
        login(req);
    }

    /** extra: the WeChat user info (JSON) the account is created from on its first login. */
    public void LoginAccountWithWeixin(String openid, String extra, boolean b, int why) {
        GlobalData.last_login_type = 1;
        // The openid is kept as the user name, so later requests that read loginUserName send the
        // openid as the account.
        GlobalData.loginUserName = openid;
        GlobalData.loginExtraInfo = extra;
        LTLoginReqModel req = new LTLoginReqModel();
        req.setUa(openid);
        // No password is set for this login type; the extra user info is sent instead.
        req.setLtype("1");
        req.setExtra(extra);
        login(req);
    }

    /**
     * The answer carries the account's device list: DeviceManager takes it (new and changed devices
     * added, devices no longer bound removed, capabilities reloaded) before 8194 is posted.
     * Reason 2 is a wrong user or password, -999 an answer without a device list, -1 no answer.
     */
    private void login(LTLoginReqModel req) {
        // Set before the request goes out, so it is already true while the answer is pending.
        loginReqSend = true;
        final DeviceManager dm = DeviceManager.getInstance();
        post("login", req, new Reply() {
            @Override
            public void on(String body) {
                EventMsg.SuccessOrNot r = new EventMsg.SuccessOrNot();
                // Starts at -1, so a null body (no answer or an HTTP error) is reported with
                // result false and reason -1.
                r.reason = -1;
                if (body != null) {
                    // parse never returns null here; a malformed body comes back as a model whose
                    // re is "-1".
                    LTLoginAndDeviceListModel model = (LTLoginAndDeviceListModel) parse(body, LTLoginAndDeviceListModel.class);
                    // Success needs both re "1" and a device list. For example, re "1" without
                    // dlist gives -999, re "2" gives 2, and re "abc" gives -1 through reason.
                    if ("1".equals(model.getRe()) && model.getDlist() != null) {
                        for (LTLoginAndDeviceListModel.DListItem item : model.getDlist()) {
                            dm.addDevice(item.devno, item.devname, item.devuser, item.devpwd, "", item);
                        }
                        dm.checkAndRemoveNonExist(model.getDlist());
                        dm.loadAbilityFromDB();
                        r.result = true;
                        r.reason = 0;
                    } else {
                        r.reason = "1".equals(model.getRe()) ? -999 : reason(model.getRe());
                    }
                }
                // Posted on every path, including a null body, so the login screen gets an answer
                // each time the reply is called.
                EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.LT_LOGIN_RESULT, r));
            }
        });
    }

    public void RegisterNewAccount(String user, String pwd, String question, String answer) {
        LTRegisterReqModel req = new LTRegisterReqModel();
        req.setUa(user);
        req.setUp(pwd);
        req.setQu(question);
        req.setAn(answer);
        // The screens see only result and reason; for example, re "1" gives result true and reason
        // 0.
        requestResult("register", req, 8193);
    }

    public void GetUserInfo(String ua) {
        LTGetUserInfoRequestModel req = new LTGetUserInfoRequestModel();
        req.setUa(ua);
        request("getuserinfo", req, 8198, LTGetUserInfoResponseModel.class);
    }

    public void EditUserInfoPwd(String oldPwd, String newPwd) {
        LTEditUserPwdReqModel req = new LTEditUserPwdReqModel();
        req.setUa(GlobalData.loginUserName);
        req.setOldpwd(oldPwd);
        req.setNewpwd(newPwd);
        request("edituserpwd", req, 8201, LTSimpleResultResponseModel.class);
    }

    public void EditUserInfoSecurity(String question, String answer) {
        LTEditUserSecurityReqModel req = new LTEditUserSecurityReqModel();
        req.setUa(GlobalData.loginUserName);
        req.setQu(question);
        req.setAn(answer);
        request("editusersecurity", req, 8209, LTSimpleResultResponseModel.class);
    }

    public void EditUserInfoHeaderImg(String headImgUrl) {
        LTEditUserHeaderImgReqModel req = new LTEditUserHeaderImgReqModel();
        req.setUa(GlobalData.loginUserName);
        req.setHeadimgurl(headImgUrl);
        request("edituserheadimg", req, 8208, LTSimpleResultResponseModel.class);
    }

    public void UploadImageFile(String base64Data, String fileExt) {
        LTUploadImageFileReqModel req = new LTUploadImageFileReqModel();
        req.setUa(GlobalData.loginUserName);
        req.setFiledata(base64Data);
        req.setFileext(fileExt);
        request("uploadimage", req, 8213, LTUploadImageFileRespModel.class);
    }

    /** For the account in GlobalData.loginUserName. */
    public void GetSecurityQuestion() {
        LTGetSecurityQuestionReqModel req = new LTGetSecurityQuestionReqModel();
        req.setUa(GlobalData.loginUserName);
        request("getsecurityqu", req, 8214, LTGetSecurityQuestionRespModel.class);
    }

    /**
     * Unlike GetSecurityQuestion, the account comes from the caller rather than from GlobalData.
     */
    public void GetPwdBySecurity(String account, String answer) {
        LTGetPwdBySecurityQuReqModel req = new LTGetPwdBySecurityQuReqModel();
        req.setUa(account);
        req.setAn(answer);
        request("getpwdbysecurity", req, 8215, LTGetPwdBySecurityQuRespModel.class);
    }

    //---------------------------------------------------------------- devices

    /** The server keeps the name as "name-area". resetFirst: a reset device leaves its former owner. */
    public void BindDevice(String gid, String devName, String areaName, String devUser, String devPwd, boolean resetFirst) {
        LTBindDeviceReqModel req = new LTBindDeviceReqModel();
        req.setUa(GlobalData.loginUserName);
        req.setDevno(gid);
        // For example, devName "Door" and areaName "Hall" are sent as "Door-Hall"; by Java string
        // concatenation, a null areaName would give "Door-null".
        req.setDevname(devName + "-" + areaName);
        req.setDevuser(devUser);
        req.setDevpwd(devPwd);
        // The server takes the flag as the string "1" or "0".
        req.setReset(resetFirst ? "1" : "0");
        requestResult("bind", req, 8197);
    }

    public void EditDeviceInfo(LTEditDeviceInfoModel m) {
        // The model goes out exactly as the caller filled it; unlike the other device requests, no
        // account is set here.
        request("editdevice", m, 8199, LTSimpleResultResponseModel.class);
    }

    public void DeleteDevice(String devno, String dtype) {
        LTDeleteDeviceRequestModel req = new LTDeleteDeviceRequestModel();
        req.setUa(GlobalData.loginUserName);
        req.setDevno(devno);
        req.setDtype(dtype);
        request("deletedevice", req, 8200, LTSimpleResultResponseModel.class);
    }

    /** gid null: the plans of every device of the account (8240); else that device's (8241). */
    public void GetCloudDevicesInfo(final String gid) {
        LTGetCloudInfoReqModel req = new LTGetCloudInfoReqModel();
        req.setUa(GlobalData.loginUserName);
        req.setDevno(gid);
        post("getclouddevinfo", req, new Reply() {
            @Override
            public void on(String body) {
                LTGetCloudInfoResponseParser parser = new LTGetCloudInfoResponseParser();
                // A null body is passed as an empty string, so the parser always gets a string.
                parser.parseJson(body == null ? "" : body);
                // gid is final so that the callback can choose the code: 8240 for a null gid, 8241
                // otherwise.
                EventBus.getDefault().post(EventMsg.NewMsg(gid == null ? 8240 : 8241, parser));
            }
        });
    }

    public void GetSharedDeviceList(String devno) {
        LTGetSharedUserListReqModel req = new LTGetSharedUserListReqModel();
        req.setUa(GlobalData.loginUserName);
        req.setDevno(devno);
        request("getsharelist", req, 8216, LTDeviceSharedUserListModel.class);
    }

    /** Shares the device of the logged-in account with userId, under the device's name and login. */
    public void AddNewSharingUser(String userId, DeviceManager.Device dev) {
        // Depends on the server info kept on the device from the login answer; if
        // thisDevServerInfo is null, the lines below throw NullPointerException.
        LTLoginAndDeviceListModel.DListItem info = dev.thisDevServerInfo;
        LTAddSharingUserReqModel req = new LTAddSharingUserReqModel();
        // ua is the user who receives the share, and ownerUA is the logged-in account.
        req.setUa(userId);
        req.setOwnerUA(GlobalData.loginUserName);
        // The device number is taken from dev.uid, not from the server info.
        req.setDev(dev.uid);
        req.setDname(info.devname);
        req.setDuser(info.devuser);
        req.setDpwd(info.devpwd);
        req.setDchanums(info.chanums);
        req.setGwflag(info.gwflag);
        req.setPushflag(info.pushflag);
        req.setGidtype(info.gidtype);
        req.setOpendelay(info.opendelay);
        req.setShareflag(info.shareflag);
        request("addshareuser", req, 8217, LTSimpleResultResponseModel.class);
    }

    public void DeleteSharingUser(String userid, String devno) {
        LTDelSharingUserReqModel req = new LTDelSharingUserReqModel();
        // As in AddNewSharingUser, ua is the user being removed and ownerUA is the logged-in
        // owner.
        req.setUa(userid);
        req.setOwnerUA(GlobalData.loginUserName);
        req.setDevno(devno);
        request("delshareuser", req, 8224, LTSimpleResultResponseModel.class);
    }

    //---------------------------------------------------------------- WeChat, shop

    /**
     * Blocking: WeChat's OAuth, the code for an access token, the token for the user info
     * (openid, nickname, sex, province, city, country, headimgurl ...). Null when WeChat refuses.
     */
    public static HashMap<String, Object> getWxAuthInfo(String code) {
        String api = WX_API_URL;
        try {
            // Exchanges the one-time code from the WeChat login for an access token and an openid;
            // the second request needs both.
            JSONObject token = wxGet(api + "oauth2/access_token?appid=" + WX_APP_ID + "&secret=" + WX_APP_SECRET
                    + "&code=" + code + "&grant_type=authorization_code");
            // A refusal arrives as a JSON body carrying errcode, and this check catches it; wxGet
            // never looks at the HTTP status.
            if (token.containsKey("errcode")) {
                Log.e(TAG, "access_token: " + token);
                return null;
            }
            JSONObject info = wxGet(api + "userinfo?access_token=" + token.getString("access_token")
                    + "&openid=" + token.getString("openid"));
            if (info.containsKey("errcode")) {
                Log.e(TAG, "userinfo: " + info);
                return null;
            }
            // fastjson's JSONObject is itself a Map<String, Object>, so its keys and values are
            // copied into the HashMap unchanged.
            return new HashMap<String, Object>(info);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs synchronously on the caller's thread, so it must not be called on the Android main
     * thread; a new OkHttpClient is built on each call.
     */
    private static JSONObject wxGet(String url) throws IOException {
        // try-with-resources closes the response once the body has been read into a string.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return JSON.parseObject(response.body().string());
        }
    }

    /** RC4 with the key, then Base64: the inverse of the shop page's decoding. */
    public String lt_encode(String json, String key) {
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        return new String(Base64.encode(RC4Test.RC4(json.getBytes(), key)));
    }

    //---------------------------------------------------------------- transport

    /** Gets the decoded answer, or null when the server could not be reached or answered an HTTP error. */
    private interface Reply {
        void on(String body);
    }

    /**
     * Wraps NetworkRequest's two callbacks into one Reply, so every request method handles a
     * single nullable body.
     */
    private void post(String action, Object req, final Reply reply) {
        NetworkRequest.getInstance().post(SERVER_URL + action, req, null, new INetworkResponse() {
            @Override
            public void onFailure(int code, IOException e) {
                Log.w(TAG, "request failed: " + e);
                // A failure still calls the reply, with null, so the caller still posts its event.
                reply.on(null);
            }

            @Override
            public void onSucceed(int code, String body) {
                // The body is passed on only when the code is 1; any other code is handled like a
                // failure and gives null.
                reply.on(code == 1 ? body : null);
            }
        });
    }

    /** Posts the answer as the model the screens cast it to; re "-1" when there is none. */
    private void request(String action, Object req, final int msg, final Class<?> model) {
        post(action, req, new Reply() {
            @Override
            public void on(String body) {
                // The event carries the parsed model; when there was no answer, this is a model
                // with re "-1", never null.
                EventBus.getDefault().post(EventMsg.NewMsg(msg, parse(body, model)));
            }
        });
    }

    /** Posts the answer as SuccessOrNot, the reason being the server's result code (-1: no answer). */
    private void requestResult(String action, Object req, final int msg) {
        post(action, req, new Reply() {
            @Override
            public void on(String body) {
                // With no body, re is null, which fails the "1" test below and becomes reason -1.
                String re = body == null ? null : ((LTSimpleResultResponseModel) parse(body, LTSimpleResultResponseModel.class)).getRe();
                EventMsg.SuccessOrNot r = new EventMsg.SuccessOrNot();
                r.result = "1".equals(re);
                // For example, re "3" gives result false and reason 3, while re "1" gives result
                // true and reason 0.
                r.reason = r.result ? 0 : reason(re);
                EventBus.getDefault().post(EventMsg.NewMsg(msg, r));
            }
        });
    }

    private Object parse(String body, Class<?> model) {
        try {
            // For a null or empty body, Gson returns null rather than throwing, so that case also
            // falls through to the default below.
            Object o = gson.fromJson(body, model);
            if (o != null) return o;
        } catch (Exception e) {
            Log.w(TAG, "bad answer: " + body);
        }
        // Builds the fallback from {"re":"-1"}; for a model class without a re field, Gson ignores
        // the key and the model keeps its defaults.
        return gson.fromJson("{\"re\":\"-1\"}", model);
    }

    private static int reason(String re) {
        try {
            // For example, "12" gives 12, while "x" and null throw NumberFormatException and give
            // -1.
            return Integer.parseInt(re);
        } catch (Exception e) {
            return -1;
        }
    }
}
