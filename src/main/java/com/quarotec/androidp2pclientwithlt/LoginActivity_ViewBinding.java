/*
 * Binds LoginActivity's view fields to the views with matching ids and clears them on unbind. The
 * one-argument constructor searches the activity window's decor view, so it finds the views only
 * once the activity's layout is set; the two-argument form takes any root view. Every lookup is
 * required: a missing id or a view of another type makes the constructor throw, naming the field.
 * A layout that drops any of these thirteen ids therefore fails at bind time rather than on first
 * use. et_username and et_password are bound as SjLineEdit rather than a platform widget.
 */
package com.quarotec.androidp2pclientwithlt;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarotec.androidp2pclientwithlt.ext.SjLineEdit;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    target.root_view = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'root_view'", ScrollView.class);
    target.reg_tip = Utils.findRequiredViewAsType(source, R.id.id_reg_tip, "field 'reg_tip'", TextView.class);
    target.view_help_tip = Utils.findRequiredViewAsType(source, R.id.id_view_help_tip, "field 'view_help_tip'", TextView.class);
    target.et_username = Utils.findRequiredViewAsType(source, R.id.et_username, "field 'et_username'", SjLineEdit.class);
    target.et_password = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'et_password'", SjLineEdit.class);
    target.chb_auto_login = Utils.findRequiredViewAsType(source, R.id.chb_auto_login, "field 'chb_auto_login'", CheckBox.class);
    target.log_with_weixin = Utils.findRequiredViewAsType(source, R.id.log_with_weixin, "field 'log_with_weixin'", ImageView.class);
    target.enter_without_login = Utils.findRequiredViewAsType(source, R.id.enter_without_login, "field 'enter_without_login'", ImageView.class);
    target.forgetpwd = Utils.findRequiredViewAsType(source, R.id.id_forgetpwd, "field 'forgetpwd'", TextView.class);
    target.rl_agreement = Utils.findRequiredViewAsType(source, R.id.rl_agreement, "field 'rl_agreement'", RelativeLayout.class);
    target.cb_agreement_privacy = Utils.findRequiredViewAsType(source, R.id.cb_agreement_privacy, "field 'cb_agreement_privacy'", CheckBox.class);
    target.tv_user_agreement = Utils.findRequiredViewAsType(source, R.id.tv_user_agreement, "field 'tv_user_agreement'", TextView.class);
    target.tv_privacy = Utils.findRequiredViewAsType(source, R.id.tv_privacy, "field 'tv_privacy'", TextView.class);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // The stored reference is cleared before the fields, so a second unbind throws here instead of
    // nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the same thirteen fields the constructor set, so the activity keeps no view references
    // after unbind.
    target.root_view = null;
    target.reg_tip = null;
    target.view_help_tip = null;
    target.et_username = null;
    target.et_password = null;
    target.chb_auto_login = null;
    target.log_with_weixin = null;
    target.enter_without_login = null;
    target.forgetpwd = null;
    target.rl_agreement = null;
    target.cb_agreement_privacy = null;
    target.tv_user_agreement = null;
    target.tv_privacy = null;
  }
}
