/*
 * Stand-in for PopupMenuView (me.kareluo.ui, not served by any registry): a popup of menu entries
 * beside an anchor view, on the first side of setSites (SITE_TOP 0, SITE_LEFT 1, SITE_RIGHT 2,
 * SITE_BOTTOM 3) where it fits on screen. A tap on an entry or outside closes it.
 */
package me.kareluo.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

public class PopupMenuView extends PopupWindow {

    private final Context context;
    private final LinearLayout list;
    private int[] sites = {3, 0, 2, 1};

    public PopupMenuView(Context context) {
        super(context);
        this.context = context;
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xEE333333);
        background.setCornerRadius(6 * context.getResources().getDisplayMetrics().density);
        list.setBackground(background);
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setMenuItems(List<OptionMenu> menus) {
        list.removeAllViews();
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        for (OptionMenu menu : menus) {
            TextView item = new TextView(context);
            item.setText(menu.getTitle());
            item.setTextColor(Color.WHITE);
            item.setPadding(pad, pad, pad, pad);
            // A tap on an entry only closes the popup; this stub reports no chosen entry, whereas
            // the library passes the clicked entry to a click listener.
            item.setOnClickListener(v -> dismiss());
            list.addView(item);
        }
    }

    /** Sides of the anchor to try, in order. */
    public void setSites(int... sites) {
        this.sites = sites;
    }

    public void show(View anchor) {
        list.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = list.getMeasuredWidth(), h = list.getMeasuredHeight();
        int[] at = new int[2];
        anchor.getLocationOnScreen(at);
        int screenW = anchor.getRootView().getWidth(), screenH = anchor.getRootView().getHeight();
        for (int site : sites) {
            int x, y;
            switch (site) {
                case 0: x = at[0] + (anchor.getWidth() - w) / 2; y = at[1] - h; break;
                case 1: x = at[0] - w; y = at[1] + (anchor.getHeight() - h) / 2; break;
                case 2: x = at[0] + anchor.getWidth(); y = at[1] + (anchor.getHeight() - h) / 2; break;
                default: x = at[0] + (anchor.getWidth() - w) / 2; y = at[1] + anchor.getHeight(); break;
            }
            if (x >= 0 && y >= 0 && x + w <= screenW && y + h <= screenH || site == sites[sites.length - 1]) {
                showAtLocation(anchor, Gravity.NO_GRAVITY, Math.max(0, Math.min(x, screenW - w)), Math.max(0, y));
                return;
            }
        }
    }
}
