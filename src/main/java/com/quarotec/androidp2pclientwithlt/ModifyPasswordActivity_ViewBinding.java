/*
 * Connects the six annotated view fields of ModifyPasswordActivity to views found under a root
 * view and clears them again. The one-argument constructor uses the activity window's decor view
 * as that root. Each lookup throws, naming the field, when the id is absent or the view has
 * another type, so the layout must contain all six ids. unbind may run once per binding.
 */
package com.quarotec.androidp2pclientwithlt;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import deadline.statebutton.StateButton;

public class ModifyPasswordActivity_ViewBinding implements Unbinder {
  private ModifyPasswordActivity target;

  public ModifyPasswordActivity_ViewBinding(ModifyPasswordActivity target) {
    // The decor view spans the whole window, so every id from the content layout can be found
    // below it.
    this(target, target.getWindow().getDecorView());
  }

  public ModifyPasswordActivity_ViewBinding(ModifyPasswordActivity target, View source) {
    this.target = target;

    target.toolbar_normal = Utils.findRequiredViewAsType(source, R.id.id_toolbar_normal, "field 'toolbar_normal'", RelativeLayout.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.id_container, "field 'container'", LinearLayout.class);
    target.btn_ok = Utils.findRequiredViewAsType(source, R.id.btn_ok, "field 'btn_ok'", StateButton.class);
  }

  @Override
  public void unbind() {
    ModifyPasswordActivity target = this.target;
    // The target is cleared on the first call, so a second unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity holds no references to its views.
    target.toolbar_normal = null;
    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.toolbar_title = null;
    target.container = null;
    target.btn_ok = null;
  }
}
