/*
 * Stand-in for TimeRangePickerDialog, which the code adds to MaterialDateTimePicker
 * (com.wdullaer.materialdatetimepicker.time; in no served version). A platform DialogFragment
 * with wheels for a start and an end time; OK reports both to the listener and leaves the dialog
 * open: the listener dismisses it once it accepts the range.
 */
package com.wdullaer.materialdatetimepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TimeRangePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeRangeSet(TimeRangePickerDialog view, int startHour, int startMinute, int startSecond,
                            int endHour, int endMinute, int endSecond);
    }

    private OnTimeSetListener callback;
    private int hourOfDay, minute, second;
    private boolean is24HourMode = true, enableSeconds, dismissOnPause;
    private Integer accentColor;
    private TimeFields start, end;

    /** The listener and the time both the start and the end wheels start at. */
    public void initialize(OnTimeSetListener callback, int hourOfDay, int minute, int second, boolean is24HourMode) {
        this.callback = callback;
        this.hourOfDay = hourOfDay;
        this.minute = minute;
        this.second = second;
        this.is24HourMode = is24HourMode;
    }

    /** Colour of the buttons. */
    public void setAccentColor(int color) {
        accentColor = color;
    }

    public void dismissOnPause(boolean dismissOnPause) {
        this.dismissOnPause = dismissOnPause;
    }

    public void enableSeconds(boolean enableSeconds) {
        this.enableSeconds = enableSeconds;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        start = new TimeFields(getActivity(), hourOfDay, minute, second, is24HourMode, enableSeconds);
        end = new TimeFields(getActivity(), hourOfDay, minute, second, is24HourMode, enableSeconds);
        LinearLayout body = new LinearLayout(getActivity());
        body.setOrientation(LinearLayout.VERTICAL);
        body.addView(start.row);
        TextView to = new TextView(getActivity());
        to.setText("\u2013");
        to.setGravity(Gravity.CENTER);
        body.addView(to);
        body.addView(end.row);
        return new AlertDialog.Builder(getActivity()).setView(body)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null).create();
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog dialog = (AlertDialog) getDialog();
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        ok.setOnClickListener(v -> {
            if (callback != null) callback.onTimeRangeSet(this, start.hourOfDay(), start.minute(), start.second(),
                    end.hourOfDay(), end.minute(), end.second());
        });
        if (accentColor != null) {
            ok.setTextColor(accentColor);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(accentColor);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dismissOnPause) dismiss();
    }
}
