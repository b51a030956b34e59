/*
 * Fills the three annotated toolbar fields of LanSearchP2pDevsActivity from a view tree and clears
 * them again on unbind. The constructors assign every field eagerly. unbind nulls the fields so
 * the views are not kept through the activity.
 */
package com.quarotec.androidp2pclientwithlt.BindDevice;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarotec.androidp2pclientwithlt.R;

public class LanSearchP2pDevsActivity_ViewBinding implements Unbinder {
  private LanSearchP2pDevsActivity target;

  public LanSearchP2pDevsActivity_ViewBinding(LanSearchP2pDevsActivity target) {
    // When no root view is given, the window's decor view is used, so the activity's content must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  public LanSearchP2pDevsActivity_ViewBinding(LanSearchP2pDevsActivity target, View source) {
    this.target = target;

    // A view with this id must exist and have the requested type, otherwise the lookup fails at
    // bind time.
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
  }

  @Override
  public void unbind() {
    LanSearchP2pDevsActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar_title = null;
    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
  }
}
