/*
 * Connects the fields of DeviceSharingManageActivity to the views of its layout and later detaches
 * them. The constructor looks up each id under a root view and casts it to the field's type, and
 * unbind sets the same fields back to null. The one-argument constructor uses the window's decor
 * view as that root, so the layout must already be set, as onCreate does before ButterKnife.bind.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.ext.LoadingSpinView;
import com.quarotec.androidp2pclientwithlt.ext.ResizableImageView;

public class DeviceSharingManageActivity_ViewBinding implements Unbinder {
  private DeviceSharingManageActivity target;

  @UiThread
  public DeviceSharingManageActivity_ViewBinding(DeviceSharingManageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceSharingManageActivity_ViewBinding(DeviceSharingManageActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, when the id is absent or the view has
    // another class, so a layout change shows up here rather than as a null later.
    target.toolbar_normal = Utils.findRequiredViewAsType(source, R.id.id_toolbar_normal, "field 'toolbar_normal'", RelativeLayout.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.rooms_list_container = Utils.findRequiredViewAsType(source, R.id.id_rooms_list_container, "field 'rooms_list_container'", LinearLayout.class);
    target.empty_view = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'empty_view'", RelativeLayout.class);
    target.empty_tip = Utils.findRequiredViewAsType(source, R.id.empty_tip, "field 'empty_tip'", TextView.class);
    target.wait_spin_view = Utils.findRequiredViewAsType(source, R.id.wait_spin_view, "field 'wait_spin_view'", LoadingSpinView.class);
    target.empty_pic = Utils.findRequiredViewAsType(source, R.id.empty_pic, "field 'empty_pic'", ResizableImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceSharingManageActivity target = this.target;
    // target is cleared before the fields, so a second call to unbind hits this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references lets the views be released even while the activity object is still
    // reachable.
    target.toolbar_normal = null;
    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.toolbar_title = null;
    target.rooms_list_container = null;
    target.empty_view = null;
    target.empty_tip = null;
    target.wait_spin_view = null;
    target.empty_pic = null;
  }
}
