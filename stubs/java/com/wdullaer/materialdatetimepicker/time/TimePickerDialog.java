/*
 * Stand-in for MaterialDateTimePicker's TimePickerDialog (com.wdullaer.materialdatetimepicker;
 * the served 4.x is an androidx fragment, while the callers show it with the platform
 * FragmentManager of Activity.getFragmentManager()). A platform DialogFragment with hour, minute
 * and (enableSeconds) second wheels; OK reports the time to the listener and closes.
 */
package com.wdullaer.materialdatetimepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second);
    }

    private OnTimeSetListener callback;
    private int hourOfDay, minute, second;
    private boolean is24HourMode = true, enableSeconds, dismissOnPause;

    /** The listener and the time the wheels start at. */
    public void initialize(OnTimeSetListener callback, int hourOfDay, int minute, int second, boolean is24HourMode) {
        this.callback = callback;
        this.hourOfDay = hourOfDay;
        this.minute = minute;
        this.second = second;
        this.is24HourMode = is24HourMode;
    }

    /** Close the dialog when its activity pauses. */
    public void dismissOnPause(boolean dismissOnPause) {
        this.dismissOnPause = dismissOnPause;
    }

    public void enableSeconds(boolean enableSeconds) {
        this.enableSeconds = enableSeconds;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TimeFields fields = new TimeFields(getActivity(), hourOfDay, minute, second, is24HourMode, enableSeconds);
        return new AlertDialog.Builder(getActivity()).setView(fields.row)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    if (callback != null) callback.onTimeSet(this, fields.hourOfDay(), fields.minute(), fields.second());
                })
                .setNegativeButton(android.R.string.cancel, null).create();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dismissOnPause) dismiss();
    }
}
