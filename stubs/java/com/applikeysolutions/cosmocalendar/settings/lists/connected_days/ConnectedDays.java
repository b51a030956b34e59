/*
 * Stand-in for CosmoCalendar's ConnectedDays (com.applikeysolutions.cosmocalendar, not served by
 * any registry): a set of days (any time of the day, in ms) that the calendar marks in its own
 * text colours. This calendar disables no days, so the colour for disabled days is not used.
 */
package com.applikeysolutions.cosmocalendar.settings.lists.connected_days;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class ConnectedDays {

    private final Set<Integer> dayKeys = new HashSet<>();
    private final int textColor, selectedTextColor;

    public ConnectedDays(Set<Long> days, int textColor, int selectedTextColor, int disabledTextColor) {
        Calendar c = Calendar.getInstance();
        for (long ms : days) {
            c.setTimeInMillis(ms);
            dayKeys.add(dayKey(c));
        }
        this.textColor = textColor;
        this.selectedTextColor = selectedTextColor;
    }

    /** yyyymmdd of the calendar's local day. */
    public static int dayKey(Calendar c) {
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    public boolean contains(int dayKey) {
        return dayKeys.contains(dayKey);
    }

    public int getTextColor() {
        return textColor;
    }

    public int getSelectedTextColor() {
        return selectedTextColor;
    }
}
