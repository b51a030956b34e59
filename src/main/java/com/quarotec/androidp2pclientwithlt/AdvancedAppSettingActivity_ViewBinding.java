/*
 * Fills AdvancedAppSettingActivity's toolbar views and its sb_udp_relay switch from the activity's
 * view tree, and nulls them again on unbind. One binding object serves one bind followed by one
 * unbind.
 */
package com.quarotec.androidp2pclientwithlt;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.suke.widget.SwitchButton;

public class AdvancedAppSettingActivity_ViewBinding implements Unbinder {
  private AdvancedAppSettingActivity target;

  public AdvancedAppSettingActivity_ViewBinding(AdvancedAppSettingActivity target) {
    // Binding from the activity alone searches the ids under its window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public AdvancedAppSettingActivity_ViewBinding(AdvancedAppSettingActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing from the layout or the view has another
    // type. A layout change therefore fails here, at bind time.
    target.toolbar_normal = Utils.findRequiredViewAsType(source, R.id.id_toolbar_normal, "field 'toolbar_normal'", RelativeLayout.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.sb_udp_relay = Utils.findRequiredViewAsType(source, R.id.sb_udp_relay, "field 'sb_udp_relay'", SwitchButton.class);
  }

  @Override
  public void unbind() {
    AdvancedAppSettingActivity target = this.target;
    // target is cleared on the first unbind, so a second unbind throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar_normal = null;
    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.toolbar_title = null;
    target.sb_udp_relay = null;
  }
}
