/*
 * Fills the Wi-Fi page's fields with the refresh layout, empty view, list container, toolbar parts
 * and spinner from its layout, and clears them again. The constructors look up each view by id
 * under source, or under the window decor view when no source is given. unbind nulls every field
 * and the target, and a repeated unbind throws.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.ext.LoadingSpinView;

public class WifiSettingActivity_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run, which is how a repeated unbind is detected.
   */
  private WifiSettingActivity target;

  public WifiSettingActivity_ViewBinding(WifiSettingActivity target) {
    // Needs setContentView to have run first, or the required lookups below throw.
    this(target, target.getWindow().getDecorView());
  }

  public WifiSettingActivity_ViewBinding(WifiSettingActivity target, View source) {
    this.target = target;

    // A missing id or a view of another class fails here, with the quoted field name in the error.
    target.ptr_frame_layout = Utils.findRequiredViewAsType(source, R.id.ptr_frame_layout, "field 'ptr_frame_layout'", SwipeRefreshLayout.class);
    target.empty_view = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'empty_view'", RelativeLayout.class);
    target.wifi_list_container = Utils.findRequiredViewAsType(source, R.id.id_wifi_list_container, "field 'wifi_list_container'", LinearLayout.class);
    target.toolbar_normal = Utils.findRequiredViewAsType(source, R.id.id_toolbar_normal, "field 'toolbar_normal'", RelativeLayout.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    target.wait_spin_view = Utils.findRequiredViewAsType(source, R.id.wait_spin_view, "field 'wait_spin_view'", LoadingSpinView.class);
  }

  @Override
  public void unbind() {
    WifiSettingActivity target = this.target;
    // Throws on the second call instead of clearing fields of a page it no longer holds.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ptr_frame_layout = null;
    target.empty_view = null;
    target.wifi_list_container = null;
    target.toolbar_normal = null;
    target.toolbar_title = null;
    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.wait_spin_view = null;
  }
}
