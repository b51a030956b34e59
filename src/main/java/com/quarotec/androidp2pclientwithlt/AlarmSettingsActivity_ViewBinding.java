/*
 * Looks up the alarm settings screen's views by id, then writes them into AlarmSettingsActivity's
 * fields: the shared toolbar, the switches, the auxiliary-channel layout and the duration and
 * auto-start rows. unbind nulls the same fields so the activity stops holding its views. Construct
 * once after the layout is set, and unbind once.
 */
package com.quarotec.androidp2pclientwithlt;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.suke.widget.SwitchButton;

public class AlarmSettingsActivity_ViewBinding implements Unbinder {
  private AlarmSettingsActivity target;

  public AlarmSettingsActivity_ViewBinding(AlarmSettingsActivity target) {
    // The decor view is the root under which every id below is searched, so setContentView must
    // have run before this.
    this(target, target.getWindow().getDecorView());
  }

  public AlarmSettingsActivity_ViewBinding(AlarmSettingsActivity target, View source) {
    this.target = target;

    // These four toolbar ids are the same ones the other settings screen binds, so a change to the
    // shared toolbar layout affects both bindings.
    target.toolbar_normal = Utils.findRequiredViewAsType(source, R.id.id_toolbar_normal, "field 'toolbar_normal'", RelativeLayout.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    // Each lookup throws if the id is absent from the layout or the view is not of the requested
    // class. No field is ever left null after a successful bind.
    target.group1 = Utils.findRequiredViewAsType(source, R.id.group1, "field 'group1'", LinearLayout.class);
    target.sb_enable = Utils.findRequiredViewAsType(source, R.id.sb_enable, "field 'sb_enable'", SwitchButton.class);
    target.sb_sound = Utils.findRequiredViewAsType(source, R.id.sb_sound, "field 'sb_sound'", SwitchButton.class);
    target.sb_vibrator = Utils.findRequiredViewAsType(source, R.id.sb_vibrator, "field 'sb_vibrator'", SwitchButton.class);
    target.sb_popup = Utils.findRequiredViewAsType(source, R.id.sb_popup, "field 'sb_popup'", SwitchButton.class);
    target.sb_aux_channel = Utils.findRequiredViewAsType(source, R.id.sb_aux_channel, "field 'sb_aux_channel'", SwitchButton.class);
    // Layouts are bound as LinearLayout. Changing their tag in the XML breaks binding at this
    // line, even if the activity code never uses the type.
    target.aux_chn_set_layout = Utils.findRequiredViewAsType(source, R.id.aux_chn_set_layout, "field 'aux_chn_set_layout'", LinearLayout.class);
    target.tv_alarm_duration = Utils.findRequiredViewAsType(source, R.id.tv_alarm_duration, "field 'tv_alarm_duration'", TextView.class);
    target.ll_alarm_duration = Utils.findRequiredViewAsType(source, R.id.ll_alarm_duration, "field 'll_alarm_duration'", LinearLayout.class);
    target.ll_auto_start = Utils.findRequiredViewAsType(source, R.id.ll_auto_start, "field 'll_auto_start'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    AlarmSettingsActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is cleared here. A field added there must be added here
    // too, or the activity keeps a reference to that view.
    target.toolbar_normal = null;
    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.toolbar_title = null;
    target.group1 = null;
    target.sb_enable = null;
    target.sb_sound = null;
    target.sb_vibrator = null;
    target.sb_popup = null;
    target.sb_aux_channel = null;
    target.aux_chn_set_layout = null;
    target.tv_alarm_duration = null;
    target.ll_alarm_duration = null;
    target.ll_auto_start = null;
  }
}
