/*
 * Looks up the activity's twelve views by resource ID under a root view, stores them in the
 * activity's fields, and clears them all again in unbind. It must be constructed after the
 * activity's content view is set so that the IDs resolve. Each lookup is required: a missing ID or
 * a view of another class throws, with the quoted field name in the message. After unbind the
 * binding holds no target, so a second unbind is rejected.
 */
package com.quarotec.androidp2pclientwithlt;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarotec.androidp2pclientwithlt.ext.ResizableImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class AlarmListActivity_ViewBinding implements Unbinder {
  private AlarmListActivity target;

  /**
   * Uses the window's decor view as the root, so any view in the whole window, the toolbar
   * included, can be found.
   */
  public AlarmListActivity_ViewBinding(AlarmListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AlarmListActivity_ViewBinding(AlarmListActivity target, View source) {
    this.target = target;

    target.toolbar_normal = Utils.findRequiredViewAsType(source, R.id.id_toolbar_normal, "field 'toolbar_normal'", RelativeLayout.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.right_arrow = Utils.findRequiredViewAsType(source, R.id.right_arrow, "field 'right_arrow'", ResizableImageView.class);
    target.main_toolbar_iv_right_ll = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right_ll, "field 'main_toolbar_iv_right_ll'", LinearLayout.class);
    target.empty_view = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'empty_view'", RelativeLayout.class);
    target.alarmListView = Utils.findRequiredViewAsType(source, R.id.id_alarmListView, "field 'alarmListView'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.tv_buy_cloud_tip = Utils.findRequiredViewAsType(source, R.id.tv_buy_cloud_tip, "field 'tv_buy_cloud_tip'", TextView.class);
    target.btn_buy_cloud = Utils.findRequiredViewAsType(source, R.id.btn_buy_cloud, "field 'btn_buy_cloud'", TextView.class);
    target.icon_question = Utils.findRequiredViewAsType(source, R.id.icon_question, "field 'icon_question'", TextView.class);
  }

  /**
   * Unbinding is a one-time step that releases every view reference this binding set on the
   * activity.
   */
  @Override
  public void unbind() {
    // The target is read into a local before the field is nulled so its views can still be cleared
    // below, and the null check makes a repeated unbind throw instead of passing silently.
    AlarmListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field set in the constructor is nulled here, so the activity keeps no references to the
    // views once unbound.
    target.toolbar_normal = null;
    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.toolbar_title = null;
    target.right_arrow = null;
    target.main_toolbar_iv_right_ll = null;
    target.empty_view = null;
    target.alarmListView = null;
    target.mRefreshLayout = null;
    target.tv_buy_cloud_tip = null;
    target.btn_buy_cloud = null;
    target.icon_question = null;
  }
}
