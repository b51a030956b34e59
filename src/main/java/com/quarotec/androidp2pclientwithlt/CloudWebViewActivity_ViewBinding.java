/*
 * Binds the seven @BindView fields of CloudWebViewActivity to views found by id, and clears them
 * again in unbind. The one-argument constructor searches the window's decor view, while the
 * two-argument one takes any root view. Utils.findRequiredViewAsType fails when an id is missing
 * or has the wrong view type, and the quoted field name goes into that error. web_view and
 * web_progress_bar are not set here; onCreate looks them up itself.
 */
package com.quarotec.androidp2pclientwithlt;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarotec.androidp2pclientwithlt.ext.LoadingSpinView;
import com.quarotec.androidp2pclientwithlt.ext.ResizableImageView;

public class CloudWebViewActivity_ViewBinding implements Unbinder {
  private CloudWebViewActivity target;

  public CloudWebViewActivity_ViewBinding(CloudWebViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CloudWebViewActivity_ViewBinding(CloudWebViewActivity target, View source) {
    this.target = target;

    target.toolbar_normal = Utils.findRequiredViewAsType(source, R.id.id_toolbar_normal, "field 'toolbar_normal'", RelativeLayout.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.wait_spin_view = Utils.findRequiredViewAsType(source, R.id.wait_spin_view, "field 'wait_spin_view'", LoadingSpinView.class);
    target.tip_wait_pay = Utils.findRequiredViewAsType(source, R.id.tip_wait_pay, "field 'tip_wait_pay'", LinearLayout.class);
    target.refresh_btn = Utils.findRequiredViewAsType(source, R.id.refresh_btn, "field 'refresh_btn'", ResizableImageView.class);
  }

  @Override
  public void unbind() {
    CloudWebViewActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar_normal = null;
    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.toolbar_title = null;
    target.wait_spin_view = null;
    target.tip_wait_pay = null;
    target.refresh_btn = null;
  }
}
