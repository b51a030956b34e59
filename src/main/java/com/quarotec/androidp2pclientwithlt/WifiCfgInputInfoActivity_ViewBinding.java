/*
 * Finds seven views of a WifiCfgInputInfoActivity, including the two input rows and the two config
 * buttons, by resource id and assigns them to the activity's fields. unbind sets those fields back
 * to null. The one-argument constructor searches the window's decor view, so setContentView must
 * already have run. Unbinding works once per binding.
 */
package com.quarotec.androidp2pclientwithlt;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarotec.androidp2pclientwithlt.ext.SjLineEdit;

import deadline.statebutton.StateButton;

public class WifiCfgInputInfoActivity_ViewBinding implements Unbinder {
  private WifiCfgInputInfoActivity target;

  public WifiCfgInputInfoActivity_ViewBinding(WifiCfgInputInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * A missing id or a view of another class makes the lookup fail, and the quoted name identifies
   * the field in that error.
   */
  public WifiCfgInputInfoActivity_ViewBinding(WifiCfgInputInfoActivity target, View source) {
    this.target = target;

    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    target.et_wifi_ssid = Utils.findRequiredViewAsType(source, R.id.et_wifi_ssid, "field 'et_wifi_ssid'", SjLineEdit.class);
    target.et_wifi_password = Utils.findRequiredViewAsType(source, R.id.et_wifi_password, "field 'et_wifi_password'", SjLineEdit.class);
    target.btn_ap_config = Utils.findRequiredViewAsType(source, R.id.btn_ap_config, "field 'btn_ap_config'", StateButton.class);
    target.btn_voice_config = Utils.findRequiredViewAsType(source, R.id.btn_voice_config, "field 'btn_voice_config'", StateButton.class);
  }

  @Override
  public void unbind() {
    WifiCfgInputInfoActivity target = this.target;
    // Clearing the target first makes any repeated unbind call throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar_title = null;
    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.et_wifi_ssid = null;
    target.et_wifi_password = null;
    target.btn_ap_config = null;
    target.btn_voice_config = null;
  }
}
