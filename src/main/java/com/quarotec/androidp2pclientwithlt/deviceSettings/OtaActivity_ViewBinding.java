/*
 * Connects OtaActivity's view fields to the views in its layout and clears them again. The
 * one-argument constructor uses the activity window's decor view as the root. The two-argument
 * constructor looks up each view by resource id under that root and casts it to the field's type.
 * unbind() sets every one of those fields back to null and may be called only once.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarotec.androidp2pclientwithlt.R;
import com.github.ybq.android.spinkit.SpinKitView;

import deadline.statebutton.StateButton;

public class OtaActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled; it is set to null by unbind, which is how a second unbind
   * call is detected.
   */
  private OtaActivity target;

  public OtaActivity_ViewBinding(OtaActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public OtaActivity_ViewBinding(OtaActivity target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another class fails here, naming the
    // quoted field, rather than leaving a null field for later code to trip on.
    target.toolbar_normal = Utils.findRequiredViewAsType(source, R.id.id_toolbar_normal, "field 'toolbar_normal'", RelativeLayout.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.tv_device_gid = Utils.findRequiredViewAsType(source, R.id.tv_device_gid, "field 'tv_device_gid'", TextView.class);
    target.tv_device_version = Utils.findRequiredViewAsType(source, R.id.tv_device_version, "field 'tv_device_version'", TextView.class);
    target.tv_device_latest_version = Utils.findRequiredViewAsType(source, R.id.tv_device_latest_version, "field 'tv_device_latest_version'", TextView.class);
    target.spin_wait_upgrade = Utils.findRequiredViewAsType(source, R.id.spin_wait_upgrade, "field 'spin_wait_upgrade'", SpinKitView.class);
    target.btn_ctrl = Utils.findRequiredViewAsType(source, R.id.btn_ctrl, "field 'btn_ctrl'", StateButton.class);
  }

  @Override
  public void unbind() {
    OtaActivity target = this.target;
    // A repeated unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar_normal = null;
    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.toolbar_title = null;
    target.tv_device_gid = null;
    target.tv_device_version = null;
    target.tv_device_latest_version = null;
    target.spin_wait_upgrade = null;
    target.btn_ctrl = null;
  }
}
