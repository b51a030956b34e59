/*
 * ButterKnife binding for LTFindBackPwdPostActivity. The constructor fills the six annotated
 * fields, including the question text and the answer input, and unbind sets them back to null. A
 * binding can be cleared only once; a second unbind throws IllegalStateException.
 */
package com.quarotec.androidp2pclientwithlt;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarotec.androidp2pclientwithlt.ext.SjLineEdit;

import deadline.statebutton.StateButton;

public class LTFindBackPwdPostActivity_ViewBinding implements Unbinder {
  private LTFindBackPwdPostActivity target;

  public LTFindBackPwdPostActivity_ViewBinding(LTFindBackPwdPostActivity target) {
    // With no source view given, lookups start at the window's decor view, so setContentView must
    // already have run.
    this(target, target.getWindow().getDecorView());
  }

  public LTFindBackPwdPostActivity_ViewBinding(LTFindBackPwdPostActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is not found in the view tree or
    // the view is not of the requested type.
    target.toolbar_normal = Utils.findRequiredViewAsType(source, R.id.id_toolbar_normal, "field 'toolbar_normal'", RelativeLayout.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    target.btn_next = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btn_next'", StateButton.class);
    // The question label and the answer field must exist in the layout with these ids and types,
    // or binding fails at creation.
    target.show_security_question = Utils.findRequiredViewAsType(source, R.id.id_show_security_question, "field 'show_security_question'", TextView.class);
    target.input_security_answer = Utils.findRequiredViewAsType(source, R.id.id_input_security_answer, "field 'input_security_answer'", SjLineEdit.class);
  }

  @Override
  public void unbind() {
    LTFindBackPwdPostActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a repeated unbind fail at the check above.
    this.target = null;

    target.toolbar_normal = null;
    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.btn_next = null;
    target.show_security_question = null;
    target.input_security_answer = null;
  }
}
