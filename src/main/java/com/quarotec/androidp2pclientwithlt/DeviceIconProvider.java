/*
 * Maps a device icon type to a drawable through an eagerly built singleton. Types 1, 2 and 3 have
 * entries; any other type, such as 7, gets camera_default, the same drawable as type 3.
 */
package com.quarotec.androidp2pclientwithlt;

import android.util.Log;

import java.util.HashMap;

public class DeviceIconProvider {
    public static DeviceIconProvider ourInstance = new DeviceIconProvider();

    HashMap<Integer, Integer> res_map;
    public static DeviceIconProvider getInstance() {
        return ourInstance;
    }
    private DeviceIconProvider() {
        res_map = new HashMap<Integer, Integer>();
        res_map.put(1, R.drawable.camera_shakehead);
        res_map.put(2, R.drawable.camera_card);
        res_map.put(3, R.drawable.camera_default);
    }

    int getIconResId(int icon_type){
        Log.d("DeviceIconProvider", "getIconResId:"+icon_type);
        Integer icon = res_map.get(icon_type);
        if(icon==null) {
            return R.drawable.camera_default;
        }

        return icon;
    }
}
