/*
 * Keeps the app's small groups of settings in Android SharedPreferences, one named preferences
 * file per group: the last login name, auto-login data, alert settings, app flags, LAN
 * credentials, language and an init flag. Most groups pair a plain holder class, whose static
 * strings are the stored key names, with a getter that builds a fresh holder from the file and a
 * setter that writes the fields back. Getters give a default for any key never written, so they
 * work before the first save. Setters queue their writes with apply() and return 0.
 */
package com.quarotec.androidp2pclientwithlt.dataStore;

import android.content.Context;
import android.content.SharedPreferences;

import com.quarotec.androidp2pclientwithlt.GlobalData;

/**
 * Every member is static, and a Context is needed only to open the preferences file, so any
 * Context of the app reads the same stored data.
 */
public class PreferencesStore {

    //-----------------------------------------------------------------
    //记录最后登录的用户信息
    public static final String LastLoginInfo = "LastLoginInfo";
    //上一次登陆用户名
    public static final String LastLoginUsername = "LastLoginUsername";

    /**
     * Mode 0 is Context.MODE_PRIVATE. apply() updates the in-memory copy at once and writes to
     * disk in the background, so GetLastLoginName sees the new name right away. The result is
     * always 0, so callers cannot learn from it that a disk write failed.
     */
    public static int SetLastLoginInfo(Context context, String username) {
        SharedPreferences data = context.getSharedPreferences(LastLoginInfo, 0);
        SharedPreferences.Editor editor = data.edit();
        editor.putString(LastLoginUsername, username);
        editor.apply();
        return 0;
    }

    /**
     * Returns an empty string, not null, until SetLastLoginInfo has run once.
     */
    public static String GetLastLoginName(Context context) {
        SharedPreferences data = context.getSharedPreferences(LastLoginInfo, 0);
        return data.getString(LastLoginUsername, "");
    }

    //-----------------------------------------------------------------
    //自动登陆信息
    public static final String AutoLoginInfoName = "AutoLoginInfo";

    /**
     * Holder filled by GetAutoLoginInfo; the static ...Key strings are the entry names inside the
     * AutoLoginInfo file.
     */
    public static class CAutoLoginInfo {

        public static final String isAutoLogKey = "isAutoLog";
        public boolean isAutoLog;

        public static final String logTypeKey = "logType";
        public int logType = 0;

        public static final String userNameKey = "username";
        public String username;

        public static final String passwordKey = "password";
        public String password;

        public String lastuser;
    }

    /**
     * All four entries go into one editor and are saved together. Per the Editor contract, a null
     * username or password removes that entry, so the getter then falls back to an empty string.
     */
    public static int SetAutoLoginInfo(Context context, boolean isAutoLog, int logType, String username, String password) {
        SharedPreferences data = context.getSharedPreferences(AutoLoginInfoName, 0);
        SharedPreferences.Editor editor = data.edit();
        editor.putBoolean(CAutoLoginInfo.isAutoLogKey, isAutoLog);
        editor.putInt(CAutoLoginInfo.logTypeKey, logType);
        editor.putString(CAutoLoginInfo.userNameKey, username);
        editor.putString(CAutoLoginInfo.passwordKey, password);
        editor.apply();
        return 0;
    }

    /**
     * Missing entries load as disabled, type 0 and empty strings, so a fresh install reads back
     * with auto-login off.
     */
    public static CAutoLoginInfo GetAutoLoginInfo(Context context) {
        SharedPreferences data = context.getSharedPreferences(AutoLoginInfoName, 0);
        CAutoLoginInfo autoLoginInfo = new CAutoLoginInfo();
        autoLoginInfo.isAutoLog = data.getBoolean(CAutoLoginInfo.isAutoLogKey, false);
        autoLoginInfo.logType = data.getInt(CAutoLoginInfo.logTypeKey, 0);
        autoLoginInfo.username = data.getString(CAutoLoginInfo.userNameKey, "");
        autoLoginInfo.password = data.getString(CAutoLoginInfo.passwordKey, "");
        return autoLoginInfo;
    }

    //----------------------------------------------------------------
    //消息提醒配置
    public static final String AlarmConfigName = "AlarmConfig";

    /**
     * Alert settings. Its key strings are package-private, unlike the other holders. A holder
     * built with new starts with wakeupDuration 60, but GetAlarmConfig falls back to 300 when
     * nothing is stored.
     */
    public static class CAlarmConfig {

        static final String enableKey = "enable";
        public boolean enable;
        static final String soundKey = "sound";
        public boolean sound;
        static final String vibratorKey = "vibrator";
        public boolean vibrator;
        static final String popupKey = "popup";
        public boolean popup;
        static final String alarmDurationKey = "alarmDuration";
        public int alarmDuration;//报警间隔s
        /**
         * Interval choices in seconds, e.g. ALARM_DURATION_2H = 2 × 3600 = 7200. SetAlarmConfig
         * stores whatever int is in alarmDuration and does not check that it is one of these.
         */
        public static final int ALARM_DURATION_30S = 30;
        public static final int ALARM_DURATION_1M = 60;
        public static final int ALARM_DURATION_2M = 120;
        public static final int ALARM_DURATION_5M = 300;
        public static final int ALARM_DURATION_10M = 600;
        public static final int ALARM_DURATION_20M = 1200;
        public static final int ALARM_DURATION_30M = 1800;
        public static final int ALARM_DURATION_1H = 3600;
        public static final int ALARM_DURATION_2H = 7200;

        static final String wakeupDurationKey = "wakeupDuration";
        public int wakeupDuration = 60;//莫休眠持续

        static final String auxChnKey = "auxChn";
        public boolean auxChnEnable;
    }

    /**
     * Writes all seven fields in one batch through apply() and only reads the caller's object. The
     * return value is always 0.
     */
    public static int SetAlarmConfig(Context context, CAlarmConfig alarmConfig) {
        SharedPreferences data = context.getSharedPreferences(AlarmConfigName, 0);
        SharedPreferences.Editor editor = data.edit();
        editor.putBoolean(CAlarmConfig.enableKey, alarmConfig.enable);
        editor.putBoolean(CAlarmConfig.soundKey, alarmConfig.sound);
        editor.putBoolean(CAlarmConfig.vibratorKey, alarmConfig.vibrator);
        editor.putBoolean(CAlarmConfig.popupKey, alarmConfig.popup);
        editor.putInt(CAlarmConfig.alarmDurationKey, alarmConfig.alarmDuration);
        editor.putInt(CAlarmConfig.wakeupDurationKey, alarmConfig.wakeupDuration);
        editor.putBoolean(CAlarmConfig.auxChnKey, alarmConfig.auxChnEnable);
        editor.apply();
        return 0;
    }

    /**
     * Defaults for absent keys: alerts and pop-ups on, sound and vibration off, a 30-second
     * interval and a 300-second wake-up. The aux channel follows GlobalData.isAuxChnSupport as
     * read at the moment of the call, so that default changes if the flag changes.
     */
    public static CAlarmConfig GetAlarmConfig(Context context) {
        SharedPreferences data = context.getSharedPreferences(AlarmConfigName, 0);
        CAlarmConfig alarmConfig = new CAlarmConfig();
        alarmConfig.enable = data.getBoolean(CAlarmConfig.enableKey, true);
        alarmConfig.sound = data.getBoolean(CAlarmConfig.soundKey, false);
        alarmConfig.vibrator = data.getBoolean(CAlarmConfig.vibratorKey, false);
        alarmConfig.popup = data.getBoolean(CAlarmConfig.popupKey, true);
        alarmConfig.alarmDuration = data.getInt(CAlarmConfig.alarmDurationKey, CAlarmConfig.ALARM_DURATION_30S);
        alarmConfig.wakeupDuration = data.getInt(CAlarmConfig.wakeupDurationKey, 300);//5min
        alarmConfig.auxChnEnable = data.getBoolean(CAlarmConfig.auxChnKey, GlobalData.isAuxChnSupport);
        return alarmConfig;
    }

    //----------------------------------------------------------------
    //app配置
    public static final String AppConfigName = "AppConfig";

    /**
     * App state flags. The field initializers match the getter's defaults, so a new holder equals
     * one read from an empty file.
     */
    public static class CAppConfig {
        public static final String isFirstUsageKey = "isFirstUsage";
        public boolean isFirstUsage = false;

        public static final String isAnouncementWillShowKey = "isAnouncementWillShow";
        public boolean isAnouncementWillShow = false;

        public static final String homePageIconModeKey = "homePageIconMode";
        public int homePageIconMode = 0;

        public static final String LastCheckUpgradeTimeKey = "lastCheckUpgradeTime";
        public long lastCheckUpgradeTime = 0;//上次检测升级时间

        public static final String isUdpRelayModeKey = "isUdpRelayMode";
        public boolean isUdpRelayMode = false;
    }

    /**
     * Each entry is read with the same default as its field initializer. lastCheckUpgradeTime is
     * read with getLong, so it must be written with putLong, as SetAppConfig does;
     * SharedPreferences throws ClassCastException when a key stored as another type is read.
     */
    public static CAppConfig GetAppConfig(Context context) {
        SharedPreferences data = context.getSharedPreferences(AppConfigName, 0);
        CAppConfig appConfig = new CAppConfig();
        appConfig.isFirstUsage = data.getBoolean(CAppConfig.isFirstUsageKey, false);
        appConfig.isAnouncementWillShow = data.getBoolean(CAppConfig.isAnouncementWillShowKey, false);
        appConfig.homePageIconMode = data.getInt(CAppConfig.homePageIconModeKey, 0);
        appConfig.lastCheckUpgradeTime = data.getLong(CAppConfig.LastCheckUpgradeTimeKey, 0);
        appConfig.isUdpRelayMode = data.getBoolean(CAppConfig.isUdpRelayModeKey, false);
        return appConfig;
    }

    /**
     * Every field is written. Callers should load with GetAppConfig, change only what they need
     * and save the whole object, because saving a new CAppConfig resets the other flags to their
     * defaults.
     */
    public static int SetAppConfig(Context context, CAppConfig appConfig) {
        SharedPreferences data = context.getSharedPreferences(AppConfigName, 0);
        SharedPreferences.Editor editor = data.edit();
        editor.putBoolean(CAppConfig.isFirstUsageKey, appConfig.isFirstUsage);
        editor.putBoolean(CAppConfig.isAnouncementWillShowKey, appConfig.isAnouncementWillShow);
        editor.putInt(CAppConfig.homePageIconModeKey, appConfig.homePageIconMode);
        editor.putLong(CAppConfig.LastCheckUpgradeTimeKey, appConfig.lastCheckUpgradeTime);
        editor.putBoolean(CAppConfig.isUdpRelayModeKey, appConfig.isUdpRelayMode);
        editor.apply();
        return 0;
    }

    //----------------------------------------------------------------
    //配置局域网身份验证信息
    public static final String LanUserCfgName = "LanUserCfg";

    /**
     * The LAN login pair is kept in its own LanUserCfg file. Its key strings repeat the auto-login
     * ones without clashing, because the files differ.
     */
    public static class CLanUserDefaultConfig {
        public static final String usernameKey = "username";
        public String username;

        public static final String passwordKey = "password";
        public String password;

    }

    /**
     * When nothing has been saved, both fields come back as fixed built-in credentials rather than
     * empty strings.
     */
    public static CLanUserDefaultConfig GetLanUserDefaultConfig(Context context) {
        SharedPreferences data = context.getSharedPreferences(LanUserCfgName, 0);
        CLanUserDefaultConfig lanUserDefaultConfig = new CLanUserDefaultConfig();
        lanUserDefaultConfig.username = data.getString(CLanUserDefaultConfig.usernameKey, "admin");
        lanUserDefaultConfig.password = data.getString(CLanUserDefaultConfig.passwordKey, "123456");
        return lanUserDefaultConfig;
    }

    /**
     * A null field removes its entry, so the next read returns the built-in default again.
     */
    public static int SetLanUserDefaultConfig(Context context, CLanUserDefaultConfig lanUserDefaultConfig) {
        SharedPreferences data = context.getSharedPreferences(LanUserCfgName, 0);
        SharedPreferences.Editor editor = data.edit();
        editor.putString(CLanUserDefaultConfig.usernameKey, lanUserDefaultConfig.username);
        editor.putString(CLanUserDefaultConfig.passwordKey, lanUserDefaultConfig.password);
        editor.apply();
        return 0;
    }

    //----------------------------------------------------------------
    //语言配置
    public static final String LanguageCfgName = "LanguageCfg";

    public static class CLanguageConfig {
        public static final String langKey = "lang";
        public String lang;
    }

    /**
     * An empty string means no language has been saved.
     */
    public static CLanguageConfig GetLanguageConfig(Context context) {
        SharedPreferences data = context.getSharedPreferences(LanguageCfgName, 0);
        CLanguageConfig languageConfig = new CLanguageConfig();
        languageConfig.lang = data.getString(CLanguageConfig.langKey, "");
        return languageConfig;
    }

    /**
     * Stores lang as given; null removes the entry, which then reads back as empty.
     */
    public static int SetLanguageConfig(Context context, CLanguageConfig languageConfig) {
        SharedPreferences data = context.getSharedPreferences(LanguageCfgName, 0);
        SharedPreferences.Editor editor = data.edit();
        editor.putString(CLanguageConfig.langKey, languageConfig.lang);
        editor.apply();
        return 0;
    }



    //----------------------------------------------------------------
    public static final String InitApp = "InitApp";
    /**
     * Uses the literal key application_init in the InitApp file. Unlike the setters above, it
     * returns nothing.
     */
    public static void setInitApp(Context context ,boolean init) {
        SharedPreferences data = context.getSharedPreferences(InitApp, 0);
        SharedPreferences.Editor editor = data.edit();
        editor.putBoolean("application_init", init);
        editor.apply();
    }
    /**
     * Returns false until setInitApp(context, true) has run.
     */
    public static boolean getInitApp(Context context) {
        SharedPreferences data = context.getSharedPreferences(InitApp, 0);
        return data.getBoolean("application_init", false);
    }
}
