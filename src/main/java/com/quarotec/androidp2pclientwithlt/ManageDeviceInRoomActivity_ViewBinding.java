/*
 * Finds the six views ManageDeviceInRoomActivity uses in its layout, stores them in its fields and
 * clears them again on unbind. The one-argument constructor searches from the activity window's
 * decor view. findRequiredViewAsType fails when an id is missing or has the wrong view type, and
 * the quoted field name labels the error.
 */
package com.quarotec.androidp2pclientwithlt;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ManageDeviceInRoomActivity_ViewBinding implements Unbinder {
  private ManageDeviceInRoomActivity target;

  public ManageDeviceInRoomActivity_ViewBinding(ManageDeviceInRoomActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ManageDeviceInRoomActivity_ViewBinding(ManageDeviceInRoomActivity target, View source) {
    this.target = target;

    target.toolbar_normal = Utils.findRequiredViewAsType(source, R.id.id_toolbar_normal, "field 'toolbar_normal'", RelativeLayout.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.lv_deviceList = Utils.findRequiredViewAsType(source, R.id.lv_deviceList, "field 'lv_deviceList'", ListView.class);
    target.tip_empty_list = Utils.findRequiredViewAsType(source, R.id.tip_empty_list, "field 'tip_empty_list'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ManageDeviceInRoomActivity target = this.target;
    // A second unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the view references, so later use of them in the activity gets
    // null.
    target.toolbar_normal = null;
    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.toolbar_title = null;
    target.lv_deviceList = null;
    target.tip_empty_list = null;
  }
}
