/*
 * Connects each view field of WifiCfgTypeSelectActivity to its view and later clears them. The
 * constructor looks up every id under a source view and writes the result into the activity's
 * fields. Unbind nulls those same fields and drops the activity reference, so a second unbind call
 * throws.
 */
package com.quarotec.androidp2pclientwithlt;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.DraweeView;

import deadline.statebutton.StateButton;

public class WifiCfgTypeSelectActivity_ViewBinding implements Unbinder {
  private WifiCfgTypeSelectActivity target;

  public WifiCfgTypeSelectActivity_ViewBinding(WifiCfgTypeSelectActivity target) {
    // With no explicit source, the window's decor view is searched, so the activity's content view
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public WifiCfgTypeSelectActivity_ViewBinding(WifiCfgTypeSelectActivity target, View source) {
    this.target = target;

    // A missing id or a view of a different type makes this throw, with the quoted field name in
    // the message. Binding then stops at that field.
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    target.help_layout = Utils.findRequiredViewAsType(source, R.id.help_layout, "field 'help_layout'", DraweeView.class);
    target.btn_voice_cfg_start = Utils.findRequiredViewAsType(source, R.id.btn_voice_cfg_start, "field 'btn_voice_cfg_start'", StateButton.class);
    target.btn_qrcode_cfg_start = Utils.findRequiredViewAsType(source, R.id.btn_qrcode_cfg_start, "field 'btn_qrcode_cfg_start'", StateButton.class);
    target.btn_ap_cfg_start = Utils.findRequiredViewAsType(source, R.id.btn_ap_cfg_start, "field 'btn_ap_cfg_start'", StateButton.class);
    target.smartlink_cfg_layout = Utils.findRequiredViewAsType(source, R.id.smartlink_cfg_layout, "field 'smartlink_cfg_layout'", LinearLayout.class);
    target.btn_smartlink_cfg_start = Utils.findRequiredViewAsType(source, R.id.btn_smartlink_cfg_start, "field 'btn_smartlink_cfg_start'", StateButton.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local before the field is cleared, so the views can still be reset
    // through it. A null target means unbind has already run.
    WifiCfgTypeSelectActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar_title = null;
    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.help_layout = null;
    target.btn_voice_cfg_start = null;
    target.btn_qrcode_cfg_start = null;
    target.btn_ap_cfg_start = null;
    target.smartlink_cfg_layout = null;
    target.btn_smartlink_cfg_start = null;
  }
}
