/*
 * Connects the activity's view fields to its layout. The constructor looks up each id in the
 * source view and stores it, cast to the field's type, in the matching field; unbind sets them all
 * back to null.
 */
package com.quarotec.androidp2pclientwithlt;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarotec.androidp2pclientwithlt.ext.LoadingSpinView;

import deadline.statebutton.StateButton;

public class WifiCfgResetTipActivity_ViewBinding implements Unbinder {
  private WifiCfgResetTipActivity target;

  public WifiCfgResetTipActivity_ViewBinding(WifiCfgResetTipActivity target) {
    // Without an explicit root, lookups search the activity window's decor view, which holds the
    // content set by setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public WifiCfgResetTipActivity_ViewBinding(WifiCfgResetTipActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing or has another view type, and the message
    // names the field.
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    target.tv_reset_tip = Utils.findRequiredViewAsType(source, R.id.tv_reset_tip, "field 'tv_reset_tip'", TextView.class);
    target.ap_set_tip_layout = Utils.findRequiredViewAsType(source, R.id.ap_set_tip_layout, "field 'ap_set_tip_layout'", LinearLayout.class);
    target.tv_ap_config_step2_tip = Utils.findRequiredViewAsType(source, R.id.tv_ap_config_step2_tip, "field 'tv_ap_config_step2_tip'", TextView.class);
    target.btn_next = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btn_next'", StateButton.class);
    target.wait_spin_view = Utils.findRequiredViewAsType(source, R.id.wait_spin_view, "field 'wait_spin_view'", LoadingSpinView.class);
  }

  @Override
  public void unbind() {
    WifiCfgResetTipActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar_title = null;
    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.tv_reset_tip = null;
    target.ap_set_tip_layout = null;
    target.tv_ap_config_step2_tip = null;
    target.btn_next = null;
    target.wait_spin_view = null;
  }
}
