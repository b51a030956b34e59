/*
 * Looks up the views of an APSettingActivity layout by id and stores them in that activity's
 * fields, then can clear those fields again. The constructor does every lookup in one pass, and
 * unbind releases the views and may run only once for each binding.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.ext.LoadingSpinView;
import com.quarotec.androidp2pclientwithlt.ext.SjLineEdit;
import com.suke.widget.SwitchButton;
import deadline.statebutton.StateButton;

public class APSettingActivity_ViewBinding implements Unbinder {
  private APSettingActivity target;

  /**
   * Uses the window's decor view as the search root, so it must run after the activity's
   * setContentView, or the required lookups find nothing and fail.
   */
  public APSettingActivity_ViewBinding(APSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public APSettingActivity_ViewBinding(APSettingActivity target, View source) {
    this.target = target;

    // Each required lookup throws when the id is missing from the layout or the view has another
    // type; the quoted field text names the field in that error.
    target.sb_enable = Utils.findRequiredViewAsType(source, R.id.sb_enable, "field 'sb_enable'", SwitchButton.class);
    target.le_ssid = Utils.findRequiredViewAsType(source, R.id.le_ssid, "field 'le_ssid'", SjLineEdit.class);
    target.le_pwd = Utils.findRequiredViewAsType(source, R.id.le_pwd, "field 'le_pwd'", SjLineEdit.class);
    target.input_group = Utils.findRequiredViewAsType(source, R.id.id_input_group, "field 'input_group'", LinearLayout.class);
    target.wait_spin_view = Utils.findRequiredViewAsType(source, R.id.wait_spin_view, "field 'wait_spin_view'", LoadingSpinView.class);
    target.btn_ok = Utils.findRequiredViewAsType(source, R.id.btn_ok, "field 'btn_ok'", StateButton.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
  }

  @Override
  public void unbind() {
    // The target reference is cleared before the fields, so a second unbind finds null and throws
    // instead of running twice.
    APSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field lets the activity drop its views; code that reads these fields
    // after unbind gets null.
    target.sb_enable = null;
    target.le_ssid = null;
    target.le_pwd = null;
    target.input_group = null;
    target.wait_spin_view = null;
    target.btn_ok = null;
    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.toolbar_title = null;
  }
}
