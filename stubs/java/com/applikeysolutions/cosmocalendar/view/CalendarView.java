/*
 * Stand-in for CosmoCalendar's CalendarView (com.applikeysolutions.cosmocalendar, not served by
 * any registry): a month grid with single-day selection. It marks connected days in their colours,
 * pages months by the header arrows or by a swipe along the calendar orientation (horizontal: left
 * and right, vertical: up and down), and a tap on a day selects it (a second tap clears it).
 */
package com.applikeysolutions.cosmocalendar.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.applikeysolutions.cosmocalendar.settings.lists.connected_days.ConnectedDays;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Draws one month at a time and keeps at most one selected day, so getSelectedDates returns zero
 * or one day. The library's own view also offers multiple-day and range selection, which this stub
 * does not have.
 */
public class CalendarView extends View {

    private final Calendar month = Calendar.getInstance();
    private final List<ConnectedDays> connectedDays = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;
    private final int accent;
    private Calendar selected;
    private int orientation = LinearLayout.HORIZONTAL;
    private float downX, downY;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = getResources().getDisplayMetrics().density;
        TypedArray theme = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        accent = theme.getColor(0, 0xFF2196F3);
        theme.recycle();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        month.set(Calendar.DAY_OF_MONTH, 1);
        setClickable(true);
    }

    /** LinearLayout.HORIZONTAL (0) or VERTICAL (1): the axis along which a swipe pages months. */
    public void setCalendarOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void clearConnectedDays() {
        connectedDays.clear();
        invalidate();
    }

    public void addConnectedDays(ConnectedDays days) {
        connectedDays.add(days);
        invalidate();
    }

    /** Whether a set of connected days marks this local day (read by the tests and runs). */
    public boolean isMarked(Calendar day) {
        int key = ConnectedDays.dayKey(day);
        for (ConnectedDays c : connectedDays) if (c.contains(key)) return true;
        return false;
    }

    /** The selected day at local midnight, or an empty list. */
    public List<Calendar> getSelectedDates() {
        List<Calendar> result = new ArrayList<>();
        if (selected != null) result.add((Calendar) selected.clone());
        return result;
    }

    private float headerHeight() { return 48 * dp; }

    private float weekRowHeight() { return 32 * dp; }

    private float cellHeight() { return (getHeight() - headerHeight() - weekRowHeight()) / 6; }

    /** Column of the month's first day, counted from the locale's first day of the week. */
    private int offset() {
        return (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + 7) % 7;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (7 * 44 * dp), widthMeasureSpec),
                resolveSize((int) (headerHeight() + weekRowHeight() + 6 * 40 * dp), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), cw = w / 7, ch = cellHeight(), textMid = -(paint.descent() + paint.ascent()) / 2;
        paint.setColor(Color.DKGRAY);
        paint.setFakeBoldText(true);
        String title = new SimpleDateFormat(DateFormat.getBestDateTimePattern(Locale.getDefault(), "yyyyMMMM"),
                Locale.getDefault()).format(month.getTime());
        canvas.drawText("\u2039", cw / 2, headerHeight() / 2 + textMid, paint);
        canvas.drawText(title, w / 2, headerHeight() / 2 + textMid, paint);
        canvas.drawText("\u203A", w - cw / 2, headerHeight() / 2 + textMid, paint);
        paint.setFakeBoldText(false);
        paint.setColor(Color.GRAY);
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        for (int col = 0; col < 7; col++) {
            canvas.drawText(names[(month.getFirstDayOfWeek() - 1 + col) % 7 + 1], (col + 0.5f) * cw,
                    headerHeight() + weekRowHeight() / 2 + textMid, paint);
        }
        Calendar day = (Calendar) month.clone();
        int selectedKey = selected == null ? 0 : ConnectedDays.dayKey(selected);
        for (int d = 1; d <= month.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            day.set(Calendar.DAY_OF_MONTH, d);
            int key = ConnectedDays.dayKey(day), index = offset() + d - 1;
            float cx = (index % 7 + 0.5f) * cw, cy = headerHeight() + weekRowHeight() + (index / 7 + 0.5f) * ch;
            ConnectedDays connected = null;
            for (ConnectedDays c : connectedDays) if (c.contains(key)) connected = c;
            if (key == selectedKey) {
                paint.setColor(accent);
                canvas.drawCircle(cx, cy, Math.min(cw, ch) * 0.42f, paint);
                paint.setColor(connected != null ? connected.getSelectedTextColor() : Color.WHITE);
            } else {
                paint.setColor(connected != null ? connected.getTextColor() : Color.BLACK);
            }
            paint.setFakeBoldText(connected != null);
            canvas.drawText(String.valueOf(d), cx, cy + textMid, paint);
        }
        paint.setFakeBoldText(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float along = orientation == LinearLayout.VERTICAL ? event.getY() - downY : event.getX() - downX;
            if (Math.abs(along) > 48 * dp) {
                page(along < 0 ? 1 : -1);
            } else {
                tap(event.getX(), event.getY());
            }
        }
        return super.onTouchEvent(event);
    }

    private void page(int months) {
        month.add(Calendar.MONTH, months);
        invalidate();
    }

    private void tap(float x, float y) {
        float cw = getWidth() / 7f;
        if (y < headerHeight()) {
            if (x < cw) page(-1);
            else if (x > getWidth() - cw) page(1);
            return;
        }
        if (y < headerHeight() + weekRowHeight()) return;
        int index = (int) ((y - headerHeight() - weekRowHeight()) / cellHeight()) * 7 + (int) (x / cw);
        int d = index - offset() + 1;
        if (d < 1 || d > month.getActualMaximum(Calendar.DAY_OF_MONTH)) return;
        Calendar day = (Calendar) month.clone();
        day.set(Calendar.DAY_OF_MONTH, d);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        selected = selected != null && ConnectedDays.dayKey(selected) == ConnectedDays.dayKey(day) ? null : day;
        invalidate();
    }
}
