/*
 * Looks up thirteen views of an inflated LTRegisterPageActivity layout by id and stores each one,
 * checked against its declared type, in the matching activity field. unbind later sets all of
 * those fields back to null. Every lookup is required, so construction must happen after the
 * activity's content view is set, and unbind may run only once per instance.
 */
package com.quarotec.androidp2pclientwithlt;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarotec.androidp2pclientwithlt.ext.RegexpEditText;

import deadline.statebutton.StateButton;

public class LTRegisterPageActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled. unbind sets this to null, which is how a second unbind call
   * is detected.
   */
  private LTRegisterPageActivity target;

  /**
   * Uses the window's decor view as the search root, so the whole window hierarchy is searched.
   */
  public LTRegisterPageActivity_ViewBinding(LTRegisterPageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LTRegisterPageActivity_ViewBinding(LTRegisterPageActivity target, View source) {
    this.target = target;

    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    target.btn_next = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btn_next'", StateButton.class);
    target.icon_username = Utils.findRequiredViewAsType(source, R.id.icon_username, "field 'icon_username'", TextView.class);
    target.icon_password = Utils.findRequiredViewAsType(source, R.id.icon_password, "field 'icon_password'", TextView.class);
    target.icon_question = Utils.findRequiredViewAsType(source, R.id.icon_question, "field 'icon_question'", TextView.class);
    target.icon_answer = Utils.findRequiredViewAsType(source, R.id.icon_answer, "field 'icon_answer'", TextView.class);
    // The field name and the layout id differ here (quest_help versus id_quest_help), so renaming
    // either side means editing this line.
    target.quest_help = Utils.findRequiredViewAsType(source, R.id.id_quest_help, "field 'quest_help'", TextView.class);
    target.tv_username = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tv_username'", EditText.class);
    // The last three fields are RegexpEditText, so the layout views with these ids must be of that
    // type or a subclass, or the type check fails.
    target.tv_password = Utils.findRequiredViewAsType(source, R.id.tv_password, "field 'tv_password'", RegexpEditText.class);
    target.tv_question = Utils.findRequiredViewAsType(source, R.id.tv_question, "field 'tv_question'", RegexpEditText.class);
    target.tv_answer = Utils.findRequiredViewAsType(source, R.id.tv_answer, "field 'tv_answer'", RegexpEditText.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field cleared before the views are released, so any
    // later call hits the null check and throws.
    LTRegisterPageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar_title = null;
    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.btn_next = null;
    target.icon_username = null;
    target.icon_password = null;
    target.icon_question = null;
    target.icon_answer = null;
    target.quest_help = null;
    target.tv_username = null;
    target.tv_password = null;
    target.tv_question = null;
    target.tv_answer = null;
  }
}
