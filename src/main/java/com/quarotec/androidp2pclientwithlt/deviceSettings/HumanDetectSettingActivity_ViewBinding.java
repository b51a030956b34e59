/*
 * Connects eighteen view fields of HumanDetectSettingActivity to the views of its layout and
 * detaches them again. The two-argument constructor finds each id under the given root and casts
 * it to the field's declared type, from plain TextViews to the library switch, segment, button and
 * zoomable texture widgets. The one-argument form takes the activity window's decor view as the
 * root, so the content view must already be set. unbind reverses the binding by nulling every
 * field the constructor set.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarotec.androidp2pclientwithlt.PDAreaView;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.ext.LoadingSpinView;
import com.sevenheaven.segmentcontrol.SegmentControl;
import com.suke.widget.SwitchButton;

import deadline.statebutton.StateButton;

import ua.polohalo.zoomabletextureview.ZoomableTextureView;

public class HumanDetectSettingActivity_ViewBinding implements Unbinder {
  private HumanDetectSettingActivity target;

  /**
   * Form for an activity whose content view is already in place; every lookup then searches the
   * whole decor view.
   */
  @UiThread
  public HumanDetectSettingActivity_ViewBinding(HumanDetectSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HumanDetectSettingActivity_ViewBinding(HumanDetectSettingActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is missing from the layout or the view has
    // another class; for example, render_view0 must be a ZoomableTextureView and drawAreaView0 a
    // PDAreaView.
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    // The four switches each need their own id; since the first failed lookup throws, a layout
    // missing any one of them stops binding for the whole screen.
    target.sb_enable_day = Utils.findRequiredViewAsType(source, R.id.sb_enable_day, "field 'sb_enable_day'", SwitchButton.class);
    target.sb_enable_night = Utils.findRequiredViewAsType(source, R.id.sb_enable_night, "field 'sb_enable_night'", SwitchButton.class);
    target.sb_enable_audio = Utils.findRequiredViewAsType(source, R.id.sb_enable_audio, "field 'sb_enable_audio'", SwitchButton.class);
    target.sb_enable_draw_rect = Utils.findRequiredViewAsType(source, R.id.sb_enable_draw_rect, "field 'sb_enable_draw_rect'", SwitchButton.class);
    target.md_sense_list_view = Utils.findRequiredViewAsType(source, R.id.md_sense_list_view, "field 'md_sense_list_view'", SegmentControl.class);
    target.render_view0 = Utils.findRequiredViewAsType(source, R.id.render_view0, "field 'render_view0'", ZoomableTextureView.class);
    target.drawAreaView0 = Utils.findRequiredViewAsType(source, R.id.drawAreaView0, "field 'drawAreaView0'", PDAreaView.class);
    target.time_frags_container = Utils.findRequiredViewAsType(source, R.id.id_time_frags_container, "field 'time_frags_container'", LinearLayout.class);
    target.btn_ok = Utils.findRequiredViewAsType(source, R.id.btn_ok, "field 'btn_ok'", StateButton.class);
    target.btn_clear_lines = Utils.findRequiredViewAsType(source, R.id.btn_clear_lines, "field 'btn_clear_lines'", StateButton.class);
    target.tip_draw_lines = Utils.findRequiredViewAsType(source, R.id.tip_draw_lines, "field 'tip_draw_lines'", TextView.class);
    target.add_time_frag = Utils.findRequiredViewAsType(source, R.id.add_time_frag, "field 'add_time_frag'", StateButton.class);
    target.wait_spin_view = Utils.findRequiredViewAsType(source, R.id.wait_spin_view, "field 'wait_spin_view'", LoadingSpinView.class);
    target.ll_audio_upload = Utils.findRequiredViewAsType(source, R.id.ll_audio_upload, "field 'll_audio_upload'", LinearLayout.class);
    target.btn_change_audio = Utils.findRequiredViewAsType(source, R.id.btn_change_audio, "field 'btn_change_audio'", StateButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HumanDetectSettingActivity target = this.target;
    // target is nulled before the fields are cleared, so a repeat call to unbind throws
    // IllegalStateException instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are cleared in the same order the constructor set them; a field added to one list
    // must be added to the other, or it keeps its view after unbind.
    target.toolbar_title = null;
    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.sb_enable_day = null;
    target.sb_enable_night = null;
    target.sb_enable_audio = null;
    target.sb_enable_draw_rect = null;
    target.md_sense_list_view = null;
    target.render_view0 = null;
    target.drawAreaView0 = null;
    target.time_frags_container = null;
    target.btn_ok = null;
    target.btn_clear_lines = null;
    target.tip_draw_lines = null;
    target.add_time_frag = null;
    target.wait_spin_view = null;
    target.ll_audio_upload = null;
    target.btn_change_audio = null;
  }
}
