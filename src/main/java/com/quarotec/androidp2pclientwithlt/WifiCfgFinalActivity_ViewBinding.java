/*
 * Finds eight views of a WifiCfgFinalActivity by resource id and stores them in the activity's
 * fields, then sets those fields back to null when unbind is called. The one-argument constructor
 * searches the activity window's decor view, so the activity's layout must already be set when it
 * runs. Each binding can be unbound only once, because the stored target reference is cleared by
 * the first call.
 */
package com.quarotec.androidp2pclientwithlt;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.DraweeView;
import com.suke.widget.SwitchButton;

public class WifiCfgFinalActivity_ViewBinding implements Unbinder {
  private WifiCfgFinalActivity target;

  public WifiCfgFinalActivity_ViewBinding(WifiCfgFinalActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup requires a view with that id under source and of the given class. The quoted field
   * name only labels the error raised when a lookup fails.
   */
  public WifiCfgFinalActivity_ViewBinding(WifiCfgFinalActivity target, View source) {
    this.target = target;

    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    target.qr_show_view = Utils.findRequiredViewAsType(source, R.id.qr_show_view, "field 'qr_show_view'", DraweeView.class);
    target.sound_config_layout = Utils.findRequiredViewAsType(source, R.id.sound_config_layout, "field 'sound_config_layout'", LinearLayout.class);
    target.qr_config_layout = Utils.findRequiredViewAsType(source, R.id.qr_config_layout, "field 'qr_config_layout'", LinearLayout.class);
    target.chb_voice_cfg = Utils.findRequiredViewAsType(source, R.id.chb_voice_cfg, "field 'chb_voice_cfg'", SwitchButton.class);
    target.chb_qrcode_cfg_show = Utils.findRequiredViewAsType(source, R.id.chb_qrcode_cfg_show, "field 'chb_qrcode_cfg_show'", SwitchButton.class);
  }

  @Override
  public void unbind() {
    WifiCfgFinalActivity target = this.target;
    // The target is cleared before the fields, so a second unbind call throws here instead of
    // clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar_title = null;
    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.qr_show_view = null;
    target.sound_config_layout = null;
    target.qr_config_layout = null;
    target.chb_voice_cfg = null;
    target.chb_qrcode_cfg_show = null;
  }
}
