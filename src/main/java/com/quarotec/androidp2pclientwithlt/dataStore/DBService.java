package com.quarotec.androidp2pclientwithlt.dataStore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quarotec.androidp2pclientwithlt.P2PApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The app's SQLite store: devices kept without an account (lt_device_local), the capability
 * string of each device (lt_device_capacity) and the alarms received by push (tb_alarm_list).
 * Callers pass their own select statements; each row comes back as column name -> text.
 */
public class DBService extends SQLiteOpenHelper {
    private static final String DB_NAME = "lt_p2p_client.db";
    private static final int DB_VERSION = 1;

    private static DBService sDefault;
    private final Context mContext;

    public DBService(Context ctx) {
        super(ctx.getApplicationContext(), DB_NAME, null, DB_VERSION);
        mContext = ctx.getApplicationContext();
    }

    /**
     * Shared instance on the app's Application; never closed.
     */
    public static synchronized DBService getDefault() {
        if (sDefault == null || sDefault.mContext != P2PApplication.getInstance()) {
            sDefault = new DBService(P2PApplication.getInstance());
        }
        return sDefault;
    }

    /** "if not exists": helpers opened on two threads at once may both find the new file empty. */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists lt_device_local(_gid text primary key, _name text, _username text, _passwd text, _type text)");
        db.execSQL("create table if not exists lt_device_capacity(_gid text primary key, _capacity text)");
        db.execSQL("create table if not exists tb_alarm_list(_id integer primary key autoincrement, _alarm_time integer, _gid text, _alarm_type text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Adds a device, or replaces the one with the same gid (rename). */
    public void insertIntoDevice(String gid, String name, String user, String pwd, String type) {
        ContentValues v = new ContentValues();
        v.put("_gid", gid);
        v.put("_name", name);
        v.put("_username", user);
        v.put("_passwd", pwd);
        v.put("_type", type);
        getWritableDatabase().insertWithOnConflict("lt_device_local", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteDeviceOfGid(String gid) {
        getWritableDatabase().delete("lt_device_local", "_gid=?", new String[]{gid});
    }

    public void queryDevice(ArrayList<HashMap<String, Object>> out, String sql, String[] args) {
        query(out, sql, args);
    }

    public void insertCapacity(String gid, String cap) {
        ContentValues v = new ContentValues();
        v.put("_gid", gid);
        v.put("_capacity", cap);
        getWritableDatabase().insertWithOnConflict("lt_device_capacity", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void queryCapacity(ArrayList out, String sql, String[] args) {
        query(out, sql, args);
    }

    /** Stores the alarm time in seconds, as the alarm list reads it back. */
    public void insertNewAlarm(Date time, String gid, String typeStr) {
        ContentValues v = new ContentValues();
        v.put("_alarm_time", time.getTime() / 1000);
        v.put("_gid", gid);
        v.put("_alarm_type", typeStr);
        getWritableDatabase().insert("tb_alarm_list", null, v);
    }

    public void queryAlarmList(ArrayList out, String sql, String[] args) {
        query(out, sql, args);
    }

    @SuppressWarnings("unchecked")
    private void query(ArrayList out, String sql, String[] args) {
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                HashMap<String, Object> row = new HashMap<>();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    row.put(c.getColumnName(i), c.getString(i));
                }
                out.add(row);
            }
        } finally {
            c.close();
        }
    }
}
