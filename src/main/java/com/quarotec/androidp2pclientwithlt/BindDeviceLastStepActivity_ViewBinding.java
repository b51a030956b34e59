/*
 * Looks up each view of the last bind-device screen by resource id, stores it in the matching
 * field of the given activity, and clears those fields again in unbind. The one-argument
 * constructor searches from the window's decor view, so the activity's content view must already
 * be set; the two-argument form lets the caller choose the root. A lookup throws, naming the
 * field, if the id is absent or the view has another type, and unbind may run only once per
 * binding.
 */
package com.quarotec.androidp2pclientwithlt;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.refactor.library.SmoothCheckBox;

import com.quarotec.androidp2pclientwithlt.ext.SjLineEdit;

import deadline.statebutton.StateButton;

import me.gujun.android.taggroup.TagGroup;

public class BindDeviceLastStepActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled; unbind sets this to null to mark the binding as spent.
   */
  private BindDeviceLastStepActivity target;

  public BindDeviceLastStepActivity_ViewBinding(BindDeviceLastStepActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BindDeviceLastStepActivity_ViewBinding(BindDeviceLastStepActivity target, View source) {
    this.target = target;

    // Fourteen lookups follow in the same pattern. The quoted field name appears only in the error
    // raised when a view is missing or of the wrong class, so a layout that drops one of these ids
    // fails here at bind time rather than later.
    target.toolbar_normal = Utils.findRequiredViewAsType(source, R.id.id_toolbar_normal, "field 'toolbar_normal'", RelativeLayout.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.et_dev_name = Utils.findRequiredViewAsType(source, R.id.et_dev_name, "field 'et_dev_name'", SjLineEdit.class);
    target.dev_name_tag_group = Utils.findRequiredViewAsType(source, R.id.id_dev_name_tag_group, "field 'dev_name_tag_group'", TagGroup.class);
    target.et_area = Utils.findRequiredViewAsType(source, R.id.et_area, "field 'et_area'", SjLineEdit.class);
    target.et_dev_user = Utils.findRequiredViewAsType(source, R.id.et_dev_user, "field 'et_dev_user'", SjLineEdit.class);
    target.et_dev_pwd = Utils.findRequiredViewAsType(source, R.id.et_dev_pwd, "field 'et_dev_pwd'", SjLineEdit.class);
    target.btn_bind_device = Utils.findRequiredViewAsType(source, R.id.btn_bind_device, "field 'btn_bind_device'", StateButton.class);
    target.area_select_layout = Utils.findRequiredViewAsType(source, R.id.id_area_tag_group_large, "field 'area_select_layout'", TagGroup.class);
    target.chb_add_to_frequency = Utils.findRequiredViewAsType(source, R.id.chb_add_to_frequency, "field 'chb_add_to_frequency'", SmoothCheckBox.class);
    target.layout_add_to_frequency = Utils.findRequiredViewAsType(source, R.id.layout_add_to_frequency, "field 'layout_add_to_frequency'", LinearLayout.class);
    target.tv_reconnect_wifi_tip = Utils.findRequiredViewAsType(source, R.id.tv_reconnect_wifi_tip, "field 'tv_reconnect_wifi_tip'", TextView.class);
  }

  @Override
  public void unbind() {
    BindDeviceLastStepActivity target = this.target;
    // A second unbind lands here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field lets the views be released with the window even if the activity object
    // outlives it.
    target.toolbar_normal = null;
    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.toolbar_title = null;
    target.et_dev_name = null;
    target.dev_name_tag_group = null;
    target.et_area = null;
    target.et_dev_user = null;
    target.et_dev_pwd = null;
    target.btn_bind_device = null;
    target.area_select_layout = null;
    target.chb_add_to_frequency = null;
    target.layout_add_to_frequency = null;
    target.tv_reconnect_wifi_tip = null;
  }
}
