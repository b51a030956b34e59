/*
 * Connects the nine annotated view fields of ModifySecurityQuestionActivity, including its three
 * SjLineEdit inputs, to views under a root view, and clears them in unbind. The one-argument
 * constructor passes the activity window's decor view as that root. Each lookup throws with the
 * field's name when the id is absent or the view is of another type, so the layout must declare
 * every one of these ids with a matching class. unbind clears the stored target first, which makes
 * a second call throw IllegalStateException.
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

public class ModifySecurityQuestionActivity_ViewBinding implements Unbinder {
  private ModifySecurityQuestionActivity target;

  public ModifySecurityQuestionActivity_ViewBinding(ModifySecurityQuestionActivity target) {
    // The decor view spans the whole window, so ids from the content layout are all reachable.
    this(target, target.getWindow().getDecorView());
  }

  public ModifySecurityQuestionActivity_ViewBinding(ModifySecurityQuestionActivity target,
      View source) {
    this.target = target;

    target.toolbar_normal = Utils.findRequiredViewAsType(source, R.id.id_toolbar_normal, "field 'toolbar_normal'", RelativeLayout.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.btn_change_confirm = Utils.findRequiredViewAsType(source, R.id.btn_change_confirm, "field 'btn_change_confirm'", StateButton.class);
    target.old_question_show = Utils.findRequiredViewAsType(source, R.id.old_question_show, "field 'old_question_show'", TextView.class);
    // These ids must be declared in the layout as SjLineEdit views, or the lookup throws instead
    // of casting.
    target.mOldAnswerEdit = Utils.findRequiredViewAsType(source, R.id.oldAnswerEdit, "field 'mOldAnswerEdit'", SjLineEdit.class);
    target.mNewQuestionEdit = Utils.findRequiredViewAsType(source, R.id.newQuestionEdit, "field 'mNewQuestionEdit'", SjLineEdit.class);
    target.mNewAnswerEdit = Utils.findRequiredViewAsType(source, R.id.newAnswerEdit, "field 'mNewAnswerEdit'", SjLineEdit.class);
  }

  @Override
  public void unbind() {
    ModifySecurityQuestionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity keeps no reference to any bound view.
    target.toolbar_normal = null;
    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.toolbar_title = null;
    target.btn_change_confirm = null;
    target.old_question_show = null;
    target.mOldAnswerEdit = null;
    target.mNewQuestionEdit = null;
    target.mNewAnswerEdit = null;
  }
}
