/*
 * Binds the five views that ReceiveDeviceActivity marks with BindView, looking each up by id and
 * type in the given root view, and clears them again on unbind.
 */
package com.quarotec.androidp2pclientwithlt;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarotec.androidp2pclientwithlt.ext.ResizableImageView;

import deadline.statebutton.StateButton;

public class ReceiveDeviceActivity_ViewBinding implements Unbinder {
  private ReceiveDeviceActivity target;

  public ReceiveDeviceActivity_ViewBinding(ReceiveDeviceActivity target) {
    // Without an explicit root, the activity window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  public ReceiveDeviceActivity_ViewBinding(ReceiveDeviceActivity target, View source) {
    this.target = target;

    // Each required lookup fails with an error naming the field if the id is missing or the view
    // has another type.
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    target.btn_receive = Utils.findRequiredViewAsType(source, R.id.btn_receive, "field 'btn_receive'", StateButton.class);
    target.qr_show_view = Utils.findRequiredViewAsType(source, R.id.qr_show_view, "field 'qr_show_view'", ResizableImageView.class);
  }

  @Override
  public void unbind() {
    ReceiveDeviceActivity target = this.target;
    // A second unbind throws, because the first call nulls target before clearing the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar_title = null;
    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.btn_receive = null;
    target.qr_show_view = null;
  }
}
