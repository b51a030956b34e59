package com.quarotec.androidp2pclientwithlt;

/**
 * Icons of the rooms (areas) a device can be put in. A room stores its icon index; each index
 * has a normal and a selected icon, and an index out of range gives the default icon.
 */
public class AreaIconProvider {
    private static final AreaIconProvider ourInstance = new AreaIconProvider();

    private final int[] mNormalIcons = {
            R.drawable.area_icon_0, R.drawable.area_icon_1, R.drawable.area_icon_2, R.drawable.area_icon_3,
            R.drawable.area_icon_4, R.drawable.area_icon_5, R.drawable.area_icon_6, R.drawable.area_icon_7,
            R.drawable.area_icon_8, R.drawable.area_icon_9, R.drawable.area_icon_10, R.drawable.area_icon_11};
    private final int[] mSelectedIcons = {
            R.drawable.area_icon_sel_0, R.drawable.area_icon_sel_1, R.drawable.area_icon_sel_2, R.drawable.area_icon_sel_3,
            R.drawable.area_icon_sel_4, R.drawable.area_icon_sel_5, R.drawable.area_icon_sel_6, R.drawable.area_icon_sel_7,
            R.drawable.area_icon_sel_8, R.drawable.area_icon_sel_9, R.drawable.area_icon_sel_10, R.drawable.area_icon_sel_11};

    public static AreaIconProvider getInstance() {
        return ourInstance;
    }

    private AreaIconProvider() {
    }

    public int getAreaIconNormal(int idx) {
        return idx >= 0 && idx < mNormalIcons.length ? mNormalIcons[idx] : R.drawable.area_icon_default;
    }

    public int getAreaIconSelected(int idx) {
        return idx >= 0 && idx < mSelectedIcons.length ? mSelectedIcons[idx] : R.drawable.area_icon_default;
    }

    public int getAreaIconCount() {
        return mNormalIcons.length;
    }
}
