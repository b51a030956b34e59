/*
 * Binds the views of an IPCAudioFilesManageActivity layout to that activity's fields, and clears
 * them on unbind. The constructor finds the toolbar parts, the spinner, a list container and an
 * empty-state group made of a layout, a picture and a tip. Unbind releases these views and may run
 * only once.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.ext.LoadingSpinView;
import com.quarotec.androidp2pclientwithlt.ext.ResizableImageView;

public class IPCAudioFilesManageActivity_ViewBinding implements Unbinder {
  private IPCAudioFilesManageActivity target;

  /**
   * Searches the window's decor view, so the activity's content must already be set.
   */
  public IPCAudioFilesManageActivity_ViewBinding(IPCAudioFilesManageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public IPCAudioFilesManageActivity_ViewBinding(IPCAudioFilesManageActivity target, View source) {
    this.target = target;

    // Any missing id or view of the wrong type throws, and the message names the field.
    target.toolbar_normal = Utils.findRequiredViewAsType(source, R.id.id_toolbar_normal, "field 'toolbar_normal'", RelativeLayout.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    target.wait_spin_view = Utils.findRequiredViewAsType(source, R.id.wait_spin_view, "field 'wait_spin_view'", LoadingSpinView.class);
    // The field rooms_list_container comes from id_rooms_list_container; the field name and the id
    // differ, so both must change together.
    target.rooms_list_container = Utils.findRequiredViewAsType(source, R.id.id_rooms_list_container, "field 'rooms_list_container'", LinearLayout.class);
    // The empty_view, empty_pic and empty_tip fields are bound on their own, so the activity can
    // show or fill each one separately.
    target.empty_view = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'empty_view'", RelativeLayout.class);
    target.empty_pic = Utils.findRequiredViewAsType(source, R.id.empty_pic, "field 'empty_pic'", ResizableImageView.class);
    target.empty_tip = Utils.findRequiredViewAsType(source, R.id.empty_tip, "field 'empty_tip'", TextView.class);
  }

  @Override
  public void unbind() {
    // The target is read, then cleared, so a repeated unbind throws.
    IPCAudioFilesManageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is set to null here, so the activity no longer holds its views.
    target.toolbar_normal = null;
    target.toolbar_title = null;
    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.wait_spin_view = null;
    target.rooms_list_container = null;
    target.empty_view = null;
    target.empty_pic = null;
    target.empty_tip = null;
  }
}
