/*
 * Binds WifiInfoInputActivity's toolbar, next button, SSID and password inputs and route tip text
 * to its fields. Each view is found by id under a root view, type-checked and assigned. unbind
 * sets the same seven fields to null.
 */
package com.quarotec.androidp2pclientwithlt.BindDevice;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.ext.SjLineEdit;
import deadline.statebutton.StateButton;

public class WifiInfoInputActivity_ViewBinding implements Unbinder {
  private WifiInfoInputActivity target;

  public WifiInfoInputActivity_ViewBinding(WifiInfoInputActivity target) {
    // Delegates with the window's decor view as root, so it must run after the content view is
    // set.
    this(target, target.getWindow().getDecorView());
  }

  public WifiInfoInputActivity_ViewBinding(WifiInfoInputActivity target, View source) {
    this.target = target;

    // Lookups run top to bottom and stop at the first missing or mistyped view with an exception.
    // Fields assigned before that point stay set on the activity.
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.btn_next = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btn_next'", StateButton.class);
    // The SSID and password inputs must be SjLineEdit views, or subclasses of it. Any other class
    // at these ids fails the type check with an exception naming the field.
    target.et_wifi_ssid = Utils.findRequiredViewAsType(source, R.id.et_wifi_ssid, "field 'et_wifi_ssid'", SjLineEdit.class);
    target.et_wifi_password = Utils.findRequiredViewAsType(source, R.id.et_wifi_password, "field 'et_wifi_password'", SjLineEdit.class);
    target.tip_connect_route = Utils.findRequiredViewAsType(source, R.id.tip_connect_route, "field 'tip_connect_route'", TextView.class);
  }

  @Override
  public void unbind() {
    // Reading into a local and clearing this.target before nulling fields makes unbind single-use:
    // the second call finds null and throws.
    WifiInfoInputActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.toolbar_title = null;
    target.btn_next = null;
    target.et_wifi_ssid = null;
    target.et_wifi_password = null;
    target.tip_connect_route = null;
  }
}
