/*
 * Binds the views of an OSDSettingsActivity layout to that activity's fields by id, and clears
 * them on unbind. The constructor finds the save button, the toolbar parts, a switch, three line
 * edits and the loading spinner in one pass. Unbind then releases them, and it may run only once
 * for each binding.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.ext.LoadingSpinView;
import com.quarotec.androidp2pclientwithlt.ext.SjLineEdit;
import com.suke.widget.SwitchButton;
import deadline.statebutton.StateButton;

public class OSDSettingsActivity_ViewBinding implements Unbinder {
  private OSDSettingsActivity target;

  /**
   * The lookups go through the window's decor view, so the activity must have set its content view
   * first.
   */
  public OSDSettingsActivity_ViewBinding(OSDSettingsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public OSDSettingsActivity_ViewBinding(OSDSettingsActivity target, View source) {
    this.target = target;

    // Each required lookup throws when the id is missing or the view type does not match, and the
    // quoted text names the field.
    target.btn_save = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btn_save'", StateButton.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    // Here the field toolbar_normal is bound from id_toolbar_normal, so the field name and the id
    // are not the same.
    target.toolbar_normal = Utils.findRequiredViewAsType(source, R.id.id_toolbar_normal, "field 'toolbar_normal'", RelativeLayout.class);
    // The switch is a SwitchButton and the line edits are SjLineEdit, so the activity's fields
    // must be declared with these types.
    target.sb_open_or_off = Utils.findRequiredViewAsType(source, R.id.sb_open_or_off, "field 'sb_open_or_off'", SwitchButton.class);
    target.le_title_name = Utils.findRequiredViewAsType(source, R.id.le_title_name, "field 'le_title_name'", SjLineEdit.class);
    target.le_title_pos = Utils.findRequiredViewAsType(source, R.id.le_title_pos, "field 'le_title_pos'", SjLineEdit.class);
    target.le_time_pos = Utils.findRequiredViewAsType(source, R.id.le_time_pos, "field 'le_time_pos'", SjLineEdit.class);
    target.wait_spin_view = Utils.findRequiredViewAsType(source, R.id.wait_spin_view, "field 'wait_spin_view'", LoadingSpinView.class);
  }

  @Override
  public void unbind() {
    // The target is kept in a local and then cleared, so calling unbind twice throws.
    OSDSettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field is nulled so the activity stops referencing its views.
    target.btn_save = null;
    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.toolbar_title = null;
    target.toolbar_normal = null;
    target.sb_open_or_off = null;
    target.le_title_name = null;
    target.le_title_pos = null;
    target.le_time_pos = null;
    target.wait_spin_view = null;
  }
}
