/*
 * Holds one device's cloud-storage record as strings and turns two of them into numbers on demand,
 * treating unparseable values as absent.
 */
package com.quarotec.androidp2pclientwithlt;

public class CloudDevice
{
    public String deviceName;
    public String gid;
    public String days;
    public String regtime;
    public String exptime;
    public String status;
    public String storagename;
    public String storagerid;
    public String msgid;
    public int index = 0;

    public boolean isCloudSupport = false;
    public boolean isCloudOpened = false;

    public boolean isAlarmRent()
    {
        try
        {
            // Example: storagerid "5" gives true and "2" gives false; null or "abc" throws inside
            // the try and also ends in false.
            int storeId = Integer.parseInt(storagerid);
            if(storeId == 1 || storeId == 3 || storeId == 5 || storeId == 6 || storeId == 8|| storeId == 9)
                return true;
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    public int getCloudStatus()
    {
        try
        {
            // A null or non-numeric status yields 0, which cannot be told apart from a real status
            // of 0.
            return Integer.parseInt(status);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }

}
