/*
 * Finds each view that the AboutActivity fields need by its resource id and assigns it into the
 * activity; unbind clears those fields again. The one-argument constructor searches the window's
 * decor view, so the content view must already be set when it runs. Every lookup is required, so a
 * missing id or a wrong view type fails, and the failure message names the field.
 */
package com.quarotec.androidp2pclientwithlt;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  public AboutActivity_ViewBinding(AboutActivity target) {
    // Delegates to the two-argument form, using the whole window as the search root.
    this(target, target.getWindow().getDecorView());
  }

  public AboutActivity_ViewBinding(AboutActivity target, View source) {
    this.target = target;

    target.toolbar_normal = Utils.findRequiredViewAsType(source, R.id.id_toolbar_normal, "field 'toolbar_normal'", RelativeLayout.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.tv_app_version = Utils.findRequiredViewAsType(source, R.id.tv_app_version, "field 'tv_app_version'", TextView.class);
    target.logoImageView = Utils.findRequiredViewAsType(source, R.id.logoImageView, "field 'logoImageView'", ImageView.class);
    target.tv_user_announce = Utils.findRequiredViewAsType(source, R.id.tv_user_announce, "field 'tv_user_announce'", TextView.class);
    target.tv_privacy = Utils.findRequiredViewAsType(source, R.id.tv_privacy, "field 'tv_privacy'", TextView.class);
  }

  @Override
  public void unbind() {
    AboutActivity target = this.target;
    // Unbinding works only once: target is nulled on the first call, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to its views.
    target.toolbar_normal = null;
    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.toolbar_title = null;
    target.tv_app_version = null;
    target.logoImageView = null;
    target.tv_user_announce = null;
    target.tv_privacy = null;
  }
}
