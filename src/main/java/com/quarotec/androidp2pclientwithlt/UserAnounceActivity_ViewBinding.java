/*
 * Binds UserAnounceActivity's two buttons and web view for ButterKnife, and unbind() clears them
 * once.
 */
package com.quarotec.androidp2pclientwithlt;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import deadline.statebutton.StateButton;

public class UserAnounceActivity_ViewBinding implements Unbinder {
  private UserAnounceActivity target;

  public UserAnounceActivity_ViewBinding(UserAnounceActivity target) {
    // The root is the window's decor view, so the content must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public UserAnounceActivity_ViewBinding(UserAnounceActivity target, View source) {
    this.target = target;

    // Throws when a view is missing or its class doesn't match.
    target.btn_refuse = Utils.findRequiredViewAsType(source, R.id.btn_refuse, "field 'btn_refuse'", StateButton.class);
    target.btn_agree = Utils.findRequiredViewAsType(source, R.id.btn_agree, "field 'btn_agree'", StateButton.class);
    target.web_view = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'web_view'", WebView.class);
  }

  @Override
  public void unbind() {
    UserAnounceActivity target = this.target;
    // A repeated unbind() throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_refuse = null;
    target.btn_agree = null;
    target.web_view = null;
  }
}
