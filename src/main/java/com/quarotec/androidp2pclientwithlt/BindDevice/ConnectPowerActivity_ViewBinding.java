/*
 * Butter Knife view binding for ConnectPowerActivity. The two-argument constructor looks up each
 * of the five view fields by id under the given root and fails if a view is missing or has another
 * type, and unbind sets them back to null. The one-argument constructor uses the activity window's
 * decor view as that root.
 */
package com.quarotec.androidp2pclientwithlt.BindDevice;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarotec.androidp2pclientwithlt.R;

import deadline.statebutton.StateButton;

public class ConnectPowerActivity_ViewBinding implements Unbinder {
  private ConnectPowerActivity target;

  public ConnectPowerActivity_ViewBinding(ConnectPowerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ConnectPowerActivity_ViewBinding(ConnectPowerActivity target, View source) {
    this.target = target;

    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    target.tv_show_heard_voice_tip = Utils.findRequiredViewAsType(source, R.id.tv_show_heard_voice_tip, "field 'tv_show_heard_voice_tip'", TextView.class);
    target.btn_next = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btn_next'", StateButton.class);
  }

  @Override
  public void unbind() {
    ConnectPowerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first means a second unbind call fails at the check above instead of
    // running again.
    this.target = null;

    target.toolbar_title = null;
    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.tv_show_heard_voice_tip = null;
    target.btn_next = null;
  }
}
