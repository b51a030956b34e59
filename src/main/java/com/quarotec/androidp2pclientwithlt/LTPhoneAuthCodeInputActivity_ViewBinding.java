/*
 * Fills the five view fields of LTPhoneAuthCodeInputActivity from its layout and clears them again
 * on unbind(). Every lookup is required, so a missing id or a wrong view type throws while
 * binding.
 */
package com.quarotec.androidp2pclientwithlt;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarotec.androidp2pclientwithlt.ext.RegexpEditText;

import deadline.statebutton.StateButton;

public class LTPhoneAuthCodeInputActivity_ViewBinding implements Unbinder {
  private LTPhoneAuthCodeInputActivity target;

  public LTPhoneAuthCodeInputActivity_ViewBinding(LTPhoneAuthCodeInputActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Searches under source. The one-argument constructor passes the window's decor view, so the
   * content view must be set beforehand. et_auth_code must be a RegexpEditText and btn_next a
   * StateButton for the type checks to pass.
   */
  public LTPhoneAuthCodeInputActivity_ViewBinding(LTPhoneAuthCodeInputActivity target,
      View source) {
    this.target = target;

    target.toolbar_normal = Utils.findRequiredViewAsType(source, R.id.id_toolbar_normal, "field 'toolbar_normal'", RelativeLayout.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    target.et_auth_code = Utils.findRequiredViewAsType(source, R.id.id_et_auth_code, "field 'et_auth_code'", RegexpEditText.class);
    target.btn_next = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btn_next'", StateButton.class);
  }

  @Override
  public void unbind() {
    LTPhoneAuthCodeInputActivity target = this.target;
    // A second unbind() throws, because the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar_normal = null;
    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.et_auth_code = null;
    target.btn_next = null;
  }
}
