/*
 * Binds the views of a MobileNetInfoActivity layout to that activity's fields by id, and clears
 * them on unbind. Besides the toolbar, the save button and a swipe-refresh container, it binds a
 * run of id_ text views, one for each value the page shows. The constructor does the lookups once,
 * and unbind releases them once.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarotec.androidp2pclientwithlt.R;
import deadline.statebutton.StateButton;

public class MobileNetInfoActivity_ViewBinding implements Unbinder {
  private MobileNetInfoActivity target;

  /**
   * Uses the decor view as the search root, so it must be called after setContentView.
   */
  public MobileNetInfoActivity_ViewBinding(MobileNetInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * The target is kept so that unbind can reach the same fields later.
   */
  public MobileNetInfoActivity_ViewBinding(MobileNetInfoActivity target, View source) {
    this.target = target;

    target.toolbar_normal = Utils.findRequiredViewAsType(source, R.id.id_toolbar_normal, "field 'toolbar_normal'", RelativeLayout.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.btn_save = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btn_save'", StateButton.class);
    // The field is named ptr_frame_layout but its type is the androidx SwipeRefreshLayout; the
    // layout view with this id must be of that type, or the call throws.
    target.ptr_frame_layout = Utils.findRequiredViewAsType(source, R.id.ptr_frame_layout, "field 'ptr_frame_layout'", SwipeRefreshLayout.class);
    // These text view fields have the same names as their ids. Each one is required, so a layout
    // without any one of them makes construction throw and name that field.
    target.id_iccid = Utils.findRequiredViewAsType(source, R.id.id_iccid, "field 'id_iccid'", TextView.class);
    target.id_imei = Utils.findRequiredViewAsType(source, R.id.id_imei, "field 'id_imei'", TextView.class);
    target.id_imsi = Utils.findRequiredViewAsType(source, R.id.id_imsi, "field 'id_imsi'", TextView.class);
    target.id_manufacturer = Utils.findRequiredViewAsType(source, R.id.id_manufacturer, "field 'id_manufacturer'", TextView.class);
    target.id_model = Utils.findRequiredViewAsType(source, R.id.id_model, "field 'id_model'", TextView.class);
    target.id_operator = Utils.findRequiredViewAsType(source, R.id.id_operator, "field 'id_operator'", TextView.class);
    target.id_serv_status = Utils.findRequiredViewAsType(source, R.id.id_serv_status, "field 'id_serv_status'", TextView.class);
    target.id_sim_status = Utils.findRequiredViewAsType(source, R.id.id_sim_status, "field 'id_sim_status'", TextView.class);
    target.id_dial_status = Utils.findRequiredViewAsType(source, R.id.id_dial_status, "field 'id_dial_status'", TextView.class);
    target.id_signal_level = Utils.findRequiredViewAsType(source, R.id.id_signal_level, "field 'id_signal_level'", TextView.class);
  }

  @Override
  public void unbind() {
    // A copy of the target is taken before the field is cleared, so the fields can still be nulled
    // below.
    MobileNetInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // With the reference now null, any second unbind throws IllegalStateException.
    this.target = null;

    // Nulling the fields, text views included, drops the activity's hold on the view tree.
    target.toolbar_normal = null;
    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.toolbar_title = null;
    target.btn_save = null;
    target.ptr_frame_layout = null;
    target.id_iccid = null;
    target.id_imei = null;
    target.id_imsi = null;
    target.id_manufacturer = null;
    target.id_model = null;
    target.id_operator = null;
    target.id_serv_status = null;
    target.id_sim_status = null;
    target.id_dial_status = null;
    target.id_signal_level = null;
  }
}
