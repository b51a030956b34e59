/*
 * Stand-in for kongzue DialogV2's BottomMenu (not served): a list of choices at the bottom of the
 * screen, an optional cancel row below them and a title above them once one is set. A chosen row
 * closes the menu and goes to the listener with its text and index.
 */
package com.kongzue.dialog.v2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.kongzue.dialog.listener.OnMenuItemClickListener;

import java.util.List;

public class BottomMenu {

    private final TextView title;

    private BottomMenu(TextView title) {
        this.title = title;
    }

    public static BottomMenu show(Context context, List<String> items, OnMenuItemClickListener listener,
                                  boolean showCancelButton, String cancelText) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        boolean dark = DialogSettings.tip_theme == 1;
        int textColor = dark ? Color.WHITE : Color.BLACK;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = row(context, null, Color.GRAY);
        title.setVisibility(View.GONE);
        root.addView(title);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            TextView item = row(context, items.get(i), textColor);
            item.setOnClickListener(v -> {
                dialog.dismiss();
                if (listener != null) listener.onClick(items.get(index), index);
            });
            list.addView(item);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        if (showCancelButton) {
            TextView cancel = row(context, cancelText, Color.GRAY);
            cancel.setOnClickListener(v -> dialog.cancel());
            root.addView(cancel);
        }
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(dark ? 0xFF303030 : Color.WHITE));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        return new BottomMenu(title);
    }

    private static TextView row(Context context, String text, int color) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setTextColor(color);
        row.setGravity(Gravity.CENTER);
        int size = DialogSettings.dialog_menu_text_size > 0 ? DialogSettings.dialog_menu_text_size : 16;
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        return row;
    }

    /** Shows a title above the choices. */
    public BottomMenu setTitle(String text) {
        title.setText(text);
        title.setVisibility(View.VISIBLE);
        return this;
    }
}
