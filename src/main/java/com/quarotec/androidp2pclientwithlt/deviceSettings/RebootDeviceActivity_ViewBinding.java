/*
 * Binds a RebootDeviceActivity's tip text, result picture, spinner and OK button to its fields by
 * id, and clears them once on unbind.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.ybq.android.spinkit.SpinKitView;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.ext.ResizableImageView;
import deadline.statebutton.StateButton;

public class RebootDeviceActivity_ViewBinding implements Unbinder {
  private RebootDeviceActivity target;

  /**
   * Must run after setContentView, because the search starts at the decor view.
   */
  public RebootDeviceActivity_ViewBinding(RebootDeviceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RebootDeviceActivity_ViewBinding(RebootDeviceActivity target, View source) {
    this.target = target;

    target.tip_txt = Utils.findRequiredViewAsType(source, R.id.tip_txt, "field 'tip_txt'", TextView.class);
    target.result_pic = Utils.findRequiredViewAsType(source, R.id.result_pic, "field 'result_pic'", ResizableImageView.class);
    // The spin_view field is a SpinKitView; a view of another type with this id makes the call
    // throw.
    target.spin_view = Utils.findRequiredViewAsType(source, R.id.spin_view, "field 'spin_view'", SpinKitView.class);
    target.btn_ok = Utils.findRequiredViewAsType(source, R.id.btn_ok, "field 'btn_ok'", StateButton.class);
  }

  @Override
  public void unbind() {
    // Clearing the target first makes any repeated unbind throw.
    RebootDeviceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tip_txt = null;
    target.result_pic = null;
    target.spin_view = null;
    target.btn_ok = null;
  }
}
