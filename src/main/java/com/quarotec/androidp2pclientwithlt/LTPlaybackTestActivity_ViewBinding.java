/*
 * Fills the activity's two view fields by looking up required views by ID under a root view, which
 * defaults to the window's decor view. unbind clears both fields and forgets the target.
 */
package com.quarotec.androidp2pclientwithlt;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ljfxyj2008.scaletimebar.ScalableTimebarView;

import ua.polohalo.zoomabletextureview.ZoomableTextureView;

public class LTPlaybackTestActivity_ViewBinding implements Unbinder {
  private LTPlaybackTestActivity target;

  public LTPlaybackTestActivity_ViewBinding(LTPlaybackTestActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LTPlaybackTestActivity_ViewBinding(LTPlaybackTestActivity target, View source) {
    this.target = target;

    target.mRenderView = Utils.findRequiredViewAsType(source, R.id.renderview0, "field 'mRenderView'", ZoomableTextureView.class);
    target.mScalableTimebarView = Utils.findRequiredViewAsType(source, R.id.my_timebar_view, "field 'mScalableTimebarView'", ScalableTimebarView.class);
  }

  @Override
  public void unbind() {
    LTPlaybackTestActivity target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRenderView = null;
    target.mScalableTimebarView = null;
  }
}
