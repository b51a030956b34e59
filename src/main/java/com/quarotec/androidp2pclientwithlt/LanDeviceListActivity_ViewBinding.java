/*
 * Connects LanDeviceListActivity's view fields to the views of its layout and later clears them.
 * The constructor finds each view by its id under a root view, by default the activity's decor
 * view, and casts it, failing at once if a view is missing or has another type. unbind sets every
 * field back to null and refuses a second call.
 */
package com.quarotec.androidp2pclientwithlt;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarotec.androidp2pclientwithlt.ext.LoadingSpinView;
import deadline.statebutton.StateButton;

public class LanDeviceListActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; that null is how a second unbind is detected.
   */
  private LanDeviceListActivity target;

  public LanDeviceListActivity_ViewBinding(LanDeviceListActivity target) {
    // Searches the whole window, so the activity's content view must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  public LanDeviceListActivity_ViewBinding(LanDeviceListActivity target, View source) {
    this.target = target;

    // The description string names the field in the error raised when the id is absent or the view
    // is not a Button.
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.ptr_frame_layout = Utils.findRequiredViewAsType(source, R.id.ptr_frame_layout, "field 'ptr_frame_layout'", SwipeRefreshLayout.class);
    target.lv_deviceList = Utils.findRequiredViewAsType(source, R.id.lv_deviceList, "field 'lv_deviceList'", ListView.class);
    target.btn_ok = Utils.findRequiredViewAsType(source, R.id.btn_ok, "field 'btn_ok'", StateButton.class);
    target.wait_spin_view = Utils.findRequiredViewAsType(source, R.id.wait_spin_view, "field 'wait_spin_view'", LoadingSpinView.class);
    target.tip_empty_list = Utils.findRequiredViewAsType(source, R.id.tip_empty_list, "field 'tip_empty_list'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    // Kept in a local so this.target can be cleared before the fields are nulled.
    LanDeviceListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.toolbar_title = null;
    target.ptr_frame_layout = null;
    target.lv_deviceList = null;
    target.btn_ok = null;
    target.wait_spin_view = null;
    target.tip_empty_list = null;
  }
}
