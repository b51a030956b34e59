/*
 * Plain data holders with public fields: AlarmSetBean groups phone, app and account strings with a
 * list of DeviceBean entries, and DeviceBean takes its identity from gid alone.
 */
package com.jaldezo.ltpushtwo.net;

import java.util.List;

public class BeanCollections {
    public static class AlarmSetBean {
        public String push_platform;
        public String phone_type;
        public String phone_lang;
        public String phone_imei;
        public String push_mode;
        public String popupActivity;
        public String account;
        public String app_key;
        public List<DeviceBean> dev_list;
        public String act_type;
        public String pem;
        public String app_token;
        public String log_sys_id;
    }

    public static class DeviceBean {

        public String gid;
        public String alarm_type;
        public String gid_name;
        public String company_id;
        public String switch_state;

        /**
         * Two beans with the same gid are equal even when their names, alarm types or switch
         * states differ, so list lookups and removals match by gid only.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof DeviceBean) {
                DeviceBean bean = (DeviceBean) obj;
                //Compare only gid
                return gid.equals(bean.gid);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Hashes only gid, to match equals; a null gid hashes to 0.
            return gid == null ? 0 : gid.hashCode();
        }
    }
}
