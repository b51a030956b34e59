/*
 * ButterKnife binding for LTFindBackPwdActivity. The constructor fills each annotated field from
 * the view tree, and unbind sets them back to null. A binding can be cleared only once; a second
 * unbind throws IllegalStateException.
 */
package com.quarotec.androidp2pclientwithlt;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarotec.androidp2pclientwithlt.ext.SjLineEdit;

import deadline.statebutton.StateButton;

public class LTFindBackPwdActivity_ViewBinding implements Unbinder {
  private LTFindBackPwdActivity target;

  public LTFindBackPwdActivity_ViewBinding(LTFindBackPwdActivity target) {
    // With no source view given, lookups start at the window's decor view, so the layout must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  public LTFindBackPwdActivity_ViewBinding(LTFindBackPwdActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is not found or the view has
    // another type.
    target.toolbar_normal = Utils.findRequiredViewAsType(source, R.id.id_toolbar_normal, "field 'toolbar_normal'", RelativeLayout.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    target.btn_next = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btn_next'", StateButton.class);
    target.m_user_account = Utils.findRequiredViewAsType(source, R.id.id_user_account, "field 'm_user_account'", SjLineEdit.class);
  }

  @Override
  public void unbind() {
    LTFindBackPwdActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a repeated unbind fail at the check above.
    this.target = null;

    target.toolbar_normal = null;
    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.btn_next = null;
    target.m_user_account = null;
  }
}
