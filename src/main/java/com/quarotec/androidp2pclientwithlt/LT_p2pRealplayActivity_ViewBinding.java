/*
 * Looks up the two views LT_p2pRealplayActivity needs, toolbar_normal and video_window0, under the
 * given root, and stores them in the activity's fields. Each lookup is required and type-checked;
 * unbind clears both fields and may run once, with a second call throwing IllegalStateException.
 */
package com.quarotec.androidp2pclientwithlt;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LT_p2pRealplayActivity_ViewBinding implements Unbinder {
  private LT_p2pRealplayActivity target;

  public LT_p2pRealplayActivity_ViewBinding(LT_p2pRealplayActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LT_p2pRealplayActivity_ViewBinding(LT_p2pRealplayActivity target, View source) {
    this.target = target;

    target.toolbar_normal = Utils.findRequiredViewAsType(source, R.id.id_toolbar_normal, "field 'toolbar_normal'", RelativeLayout.class);
    target.video_window0 = Utils.findRequiredViewAsType(source, R.id.video_window0, "field 'video_window0'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    LT_p2pRealplayActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar_normal = null;
    target.video_window0 = null;
  }
}
