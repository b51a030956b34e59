/*
 * Parses a JSON reply that lists cloud storage records per device into re and devicesList.
 * parseJson clears the list first, so each call replaces the previous result. A re of "6" is
 * rewritten to "1" and returns with an empty list, and malformed JSON sets re to "2". Otherwise
 * each key under stodevlist must map to an array, and only the first object of that array becomes
 * a CDevice.
 */
package com.quarotec.androidp2pclientwithlt.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class LTGetCloudInfoResponseParser {
    public String re;
    public ArrayList<CDevice> devicesList = new ArrayList<CDevice>();

    public static class CDevice {
        public String rid;
        public String devno;
        public String storagerid;
        public String storagename;
        public String regtime;
        public String exptime;
        public String dsize;
        public String status;
        public String optype;
        public String triggertype;
        public String msgid;
        public String days;
    }

    public void parseJson(String jsonString){
        JSONObject jsonObject = null;
        JSONArray jsonArray = null;

        // Cleared before parsing, so the early returns leave an empty list rather than entries
        // from a previous call.
        devicesList.clear();

        try {
            jsonObject = new JSONObject(jsonString);
            re = jsonObject.optString("re");

            if(re == null) {
                re = "2";
                return;
            }

            // A "6" is reported as "1", and the storage list is not read.
            if(re.equals("6")) {
                re = "1";
                return;
            }

            // optJSONObject returns null when stodevlist is absent or is not an object. The keys()
            // call below then throws, and the outer catch leaves devicesList empty while re keeps
            // the server's value.
            jsonObject = jsonObject.optJSONObject("stodevlist");
        } catch (Exception e) {
            e.printStackTrace();
            re = "2";
            return;
        }

        try {
            Iterator<String> iter = jsonObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                try {
                    // Only element 0 of each array is read. A key whose value is not an array, or
                    // is an empty array, is skipped by the inner catch, and the remaining keys are
                    // still parsed; for example, {"a":[{...}],"b":5} yields one CDevice.
                    jsonArray = jsonObject.getJSONArray(key);
                    JSONObject object = jsonArray.getJSONObject(0);

                    CDevice cDevice = new CDevice();
                    cDevice.rid = object.optString("rid");

                    Log.d("123", "get" + cDevice.rid);

                    // optString returns an empty string for a missing field, so absent fields end
                    // up empty rather than null.
                    cDevice.devno = object.optString("devno");
                    cDevice.storagerid = object.optString("storagerid");
                    cDevice.storagename = object.optString("storagename");
                    cDevice.regtime = object.optString("regtime");
                    cDevice.exptime = object.optString("exptime");
                    cDevice.dsize = object.optString("dsize");
                    cDevice.status = object.optString("status");
                    cDevice.optype = object.optString("optype");
                    cDevice.triggertype = object.optString("triggertype");
                    cDevice.msgid = object.optString("msgid");
                    cDevice.days = object.optString("days");

                    devicesList.add(cDevice);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }
    }
}
