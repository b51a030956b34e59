/*
 * Keeps one process-wide list of recording and alarm time fragments per gid and calendar day.
 * updateHistory replaces the entry for a key and stamps it with the current time. getHistory looks
 * the entry up and can treat entries older than five minutes as absent. Both methods lock on the
 * single instance, so they can be called from different threads.
 */
package com.quarotec.androidp2pclientwithlt;

import java.util.LinkedList;
import java.util.List;

//此类用于存储获得过的视频、告警点，以防重复获取
class LTCloudSearchDateStore {
    private static final LTCloudSearchDateStore ourInstance = new LTCloudSearchDateStore();
    List<DataStore> historyList = new LinkedList<>();
    /**
     * 300000 ms. With checkTimeout set, an entry added at minute 0 is returned up to 4:59.999 and
     * treated as absent from minute 5 on.
     */
    private static long timeout_millis = 5 * 60 * 1000;//5 minute timeout

    static LTCloudSearchDateStore getInstance() {
        return ourInstance;
    }

    public DataStore getHistory(String gid, int year, int month, int day, boolean checkTimeout) {
        long now = System.currentTimeMillis();
        synchronized (this) {
            for (DataStore nodeItem : historyList) {
                if (nodeItem.gid.equals(gid) == false) continue;
                if (nodeItem.year != year) continue;
                if (nodeItem.month != month) continue;
                if (nodeItem.day != day) continue;
                // The first match wins. A stale match is skipped but left in the list, so with one
                // entry per key the lookup returns null.
                if (!checkTimeout || (now - nodeItem.addTime < timeout_millis))
                    return nodeItem;
            }

            return null;
        }
    }

    /**
     * DataStore does not override equals, so this removes only that exact object.
     */
    void removeHistory(DataStore item) {
        historyList.remove(item);
    }

    public boolean updateHistory(String gid, int year, int month, int day, List<LT_CloudPlaybackActivity.TimeFrag> recList, List<LT_CloudPlaybackActivity.TimeFrag> alarmList) {
        DataStore curHistory;
        synchronized (this) {
            // The search ignores the timeout so that a stale entry is replaced as well. The lock
            // is reentrant, so the nested synchronized block in getHistory does not block this
            // thread.
            curHistory = getHistory(gid, year, month, day, false);
            if (curHistory == null) {
                curHistory = new DataStore();
                curHistory.gid = gid;
            } else {
                //将原来已存在的点删除
                removeHistory(curHistory);
            }

            curHistory.addTime = System.currentTimeMillis();
            curHistory.year = year;
            curHistory.month = month;
            curHistory.day = day;

            // A null or empty list leaves the existing fragments in place. An update that carries
            // only alarms therefore keeps the earlier recordings.
            if (recList != null && recList.size() > 0) {
                curHistory.mRecordList.clear();
                curHistory.mRecordList.addAll(recList);
            }

            if (alarmList != null && alarmList.size() > 0) {
                curHistory.mAlarmList.clear();
                curHistory.mAlarmList.addAll(alarmList);
            }

            // New and reused entries both go to the end of the list, so these additions keep one
            // entry per gid and day.
            historyList.add(curHistory);
            return true;
        }
    }

    static class DataStore {
        public long addTime = 0;
        public String gid = "";
        public int year = 0;
        public int month = 0;
        public int day = 0;
        public List<LT_CloudPlaybackActivity.TimeFrag> mRecordList = new LinkedList<>();
        public List<LT_CloudPlaybackActivity.TimeFrag> mAlarmList = new LinkedList<>();
    }

    private LTCloudSearchDateStore() {
    }
}
