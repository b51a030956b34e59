/*
 * Connects the temperature and humidity page's view fields to the views in its layout, and later
 * releases them. The two-argument constructor finds each view by id under source and stores it,
 * cast to the field's type, in the target's field. The one-argument form searches the activity's
 * window decor view, so it only finds views once the content view is set. unbind clears every
 * field and the target reference, so each binding can be released only once.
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

public class TempratureHumidityActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind; that null is what makes a second unbind throw.
   */
  private TempratureHumidityActivity target;

  public TempratureHumidityActivity_ViewBinding(TempratureHumidityActivity target) {
    // Searches the whole window, which contains the layout's views once setContentView has run.
    this(target, target.getWindow().getDecorView());
  }

  public TempratureHumidityActivity_ViewBinding(TempratureHumidityActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, and the quoted field
    // name is used in that error text.
    target.toolbar_normal = Utils.findRequiredViewAsType(source, R.id.id_toolbar_normal, "field 'toolbar_normal'", RelativeLayout.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.wait_spin_view = Utils.findRequiredViewAsType(source, R.id.wait_spin_view, "field 'wait_spin_view'", LoadingSpinView.class);
    // Temperature and humidity each get a switch, an upper and a lower limit field, and two range
    // labels.
    target.sb_temp_open = Utils.findRequiredViewAsType(source, R.id.sb_temp_open, "field 'sb_temp_open'", SwitchButton.class);
    target.le_temp_upper = Utils.findRequiredViewAsType(source, R.id.le_temp_upper, "field 'le_temp_upper'", SjLineEdit.class);
    target.le_temp_lower = Utils.findRequiredViewAsType(source, R.id.le_temp_lower, "field 'le_temp_lower'", SjLineEdit.class);
    target.temperature_lower_range = Utils.findRequiredViewAsType(source, R.id.temperature_lower_range, "field 'temperature_lower_range'", TextView.class);
    target.temperature_upper_range = Utils.findRequiredViewAsType(source, R.id.temperature_upper_range, "field 'temperature_upper_range'", TextView.class);
    target.sb_humility_open = Utils.findRequiredViewAsType(source, R.id.sb_humility_open, "field 'sb_humility_open'", SwitchButton.class);
    target.le_humility_upper = Utils.findRequiredViewAsType(source, R.id.le_humility_upper, "field 'le_humility_upper'", SjLineEdit.class);
    target.le_humility_lower = Utils.findRequiredViewAsType(source, R.id.le_humility_lower, "field 'le_humility_lower'", SjLineEdit.class);
    target.humility_lower_range = Utils.findRequiredViewAsType(source, R.id.humility_lower_range, "field 'humility_lower_range'", TextView.class);
    target.humility_upper_range = Utils.findRequiredViewAsType(source, R.id.humility_upper_range, "field 'humility_upper_range'", TextView.class);
    target.btn_save = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btn_save'", StateButton.class);
  }

  @Override
  public void unbind() {
    TempratureHumidityActivity target = this.target;
    // A second call finds target null and throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references lets the views be freed with the page even if this binding object
    // is still held.
    target.toolbar_normal = null;
    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.toolbar_title = null;
    target.wait_spin_view = null;
    target.sb_temp_open = null;
    target.le_temp_upper = null;
    target.le_temp_lower = null;
    target.temperature_lower_range = null;
    target.temperature_upper_range = null;
    target.sb_humility_open = null;
    target.le_humility_upper = null;
    target.le_humility_lower = null;
    target.humility_lower_range = null;
    target.humility_upper_range = null;
    target.btn_save = null;
  }
}
