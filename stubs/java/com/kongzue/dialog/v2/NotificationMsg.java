/*
 * Stand-in for kongzue DialogV2's NotificationMsg (not served): a banner with icon, title and
 * message at the top of the activity's content for 2 s (showTime 0) or 3.5 s (showTime 1). A tap
 * on it closes it and reports its id to the listener. Outside an activity it shows as a toast,
 * which takes no taps. type picks the colour: 0 normal, 1 finished, 2 warning, 3 error.
 */
package com.kongzue.dialog.v2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class NotificationMsg {

    public interface OnNotificationClickListener {
        void OnClick(int id);
    }

    private static final int[] TYPE_COLORS = {0xEE333333, 0xEE2E7D32, 0xEEF9A825, 0xEEC62828};

    private OnNotificationClickListener listener;

    public static NotificationMsg show(Context context, int id, int iconRes, String title, String message,
                                       int showTime, int type) {
        return show(context, id, context.getDrawable(iconRes), title, message, showTime, type);
    }

    public static NotificationMsg show(Context context, int id, Drawable icon, String title, String message,
                                       int showTime, int type) {
        NotificationMsg msg = new NotificationMsg();
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout banner = new LinearLayout(context);
        banner.setGravity(Gravity.CENTER_VERTICAL);
        banner.setPadding((int) (12 * dp), (int) (10 * dp), (int) (12 * dp), (int) (10 * dp));
        banner.setBackgroundColor(TYPE_COLORS[type >= 0 && type < TYPE_COLORS.length ? type : 0]);
        ImageView iconView = new ImageView(context);
        iconView.setImageDrawable(icon);
        banner.addView(iconView, new LinearLayout.LayoutParams((int) (36 * dp), (int) (36 * dp)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding((int) (10 * dp), 0, 0, 0);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextColor(Color.WHITE);
        texts.addView(titleView);
        texts.addView(messageView);
        banner.addView(texts);

        int duration = showTime == 1 ? 3500 : 2000;
        if (context instanceof Activity) {
            ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
            Runnable close = () -> content.removeView(banner);
            banner.setOnClickListener(v -> {
                close.run();
                if (msg.listener != null) msg.listener.OnClick(id);
            });
            content.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
            banner.postDelayed(close, duration);
        } else {
            Toast toast = new Toast(context);
            toast.setView(banner);
            toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
            toast.setDuration(showTime == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            toast.show();
        }
        return msg;
    }

    public NotificationMsg setOnNotificationClickListener(OnNotificationClickListener listener) {
        this.listener = listener;
        return this;
    }
}
