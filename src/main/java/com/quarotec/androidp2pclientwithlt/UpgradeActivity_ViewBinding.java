/*
 * Binds UpgradeActivity's views for ButterKnife. The constructor finds seven views under a root
 * and assigns them to the activity's fields; unbind() sets them back to null and forgets the
 * target.
 */
package com.quarotec.androidp2pclientwithlt;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import deadline.statebutton.StateButton;

public class UpgradeActivity_ViewBinding implements Unbinder {
  private UpgradeActivity target;

  public UpgradeActivity_ViewBinding(UpgradeActivity target) {
    // Uses the window's decor view as the root, so setContentView must have run.
    this(target, target.getWindow().getDecorView());
  }

  public UpgradeActivity_ViewBinding(UpgradeActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when a view is missing or of another class, quoting the field
    // description.
    target.btn_upgrade = Utils.findRequiredViewAsType(source, R.id.btn_upgrade, "field 'btn_upgrade'", StateButton.class);
    target.tv_curr_version = Utils.findRequiredViewAsType(source, R.id.tv_curr_version, "field 'tv_curr_version'", TextView.class);
    target.tv_upgrade_info = Utils.findRequiredViewAsType(source, R.id.tv_upgrade_info, "field 'tv_upgrade_info'", TextView.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    // These two fields use ids unlike their names (iv_right, tv_toolbar_title); a layout change
    // must keep those ids.
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'main_toolbar_iv_right'", Button.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.tv_toolbar_title, "field 'toolbar_title'", TextView.class);
    target.toolbar_normal = Utils.findRequiredViewAsType(source, R.id.toolbar_normal, "field 'toolbar_normal'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    UpgradeActivity target = this.target;
    // Unbinding twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_upgrade = null;
    target.tv_curr_version = null;
    target.tv_upgrade_info = null;
    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.toolbar_title = null;
    target.toolbar_normal = null;
  }
}
