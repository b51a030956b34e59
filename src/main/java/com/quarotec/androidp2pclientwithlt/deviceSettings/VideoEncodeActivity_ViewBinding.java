/*
 * Binds the video-encode screen's views into VideoEncodeActivity's fields, then later clears them.
 * The constructor looks up each view by its resource ID under a root view and casts it to the
 * field's declared type. The one-argument form uses the activity window's decor view, so it has to
 * run after the layout is set. unbind nulls every field it assigned, and a second unbind call
 * throws.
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
import com.quarotec.androidp2pclientwithlt.ext.SjLineEdit;
import com.sevenheaven.segmentcontrol.SegmentControl;

import deadline.statebutton.StateButton;

public class VideoEncodeActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; unbind sets it to null, and that null is how a repeated unbind call is
   * detected.
   */
  private VideoEncodeActivity target;

  /**
   * Searches the whole window, so every ID below must exist in the activity's content view or the
   * lookup fails.
   */
  public VideoEncodeActivity_ViewBinding(VideoEncodeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Butter Knife's findRequiredViewAsType throws when an ID is missing or the view has another
   * type; the quoted field description goes into that error message.
   */
  public VideoEncodeActivity_ViewBinding(VideoEncodeActivity target, View source) {
    this.target = target;

    target.toolbar_normal = Utils.findRequiredViewAsType(source, R.id.id_toolbar_normal, "field 'toolbar_normal'", RelativeLayout.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    // The main-stream group follows: save button, quality segment control, bitrate and framerate
    // editors with their range labels, custom-bitrate layout and codec field.
    target.id_main_stream_settings_layout = Utils.findRequiredViewAsType(source, R.id.id_main_stream_settings_layout, "field 'id_main_stream_settings_layout'", LinearLayout.class);
    target.btn_save_main = Utils.findRequiredViewAsType(source, R.id.btn_save_main, "field 'btn_save_main'", StateButton.class);
    target.main_stream_quality_list_view = Utils.findRequiredViewAsType(source, R.id.main_stream_quality_list_view, "field 'main_stream_quality_list_view'", SegmentControl.class);
    target.le_main_stream_custom_bitrate = Utils.findRequiredViewAsType(source, R.id.le_main_stream_custom_bitrate, "field 'le_main_stream_custom_bitrate'", SjLineEdit.class);
    target.le_main_stream_framerate = Utils.findRequiredViewAsType(source, R.id.le_main_stream_framerate, "field 'le_main_stream_framerate'", SjLineEdit.class);
    target.main_stream_bitrate_range = Utils.findRequiredViewAsType(source, R.id.main_stream_bitrate_range, "field 'main_stream_bitrate_range'", TextView.class);
    target.main_stream_framerate_range = Utils.findRequiredViewAsType(source, R.id.main_stream_framerate_range, "field 'main_stream_framerate_range'", TextView.class);
    target.main_custom_bitrate_layout = Utils.findRequiredViewAsType(source, R.id.main_custom_bitrate_layout, "field 'main_custom_bitrate_layout'", LinearLayout.class);
    target.le_main_codec = Utils.findRequiredViewAsType(source, R.id.le_main_codec, "field 'le_main_codec'", SjLineEdit.class);
    // The sub-stream group mirrors the main-stream group view for view, with its own IDs.
    target.id_sub_stream_settings_layout = Utils.findRequiredViewAsType(source, R.id.id_sub_stream_settings_layout, "field 'id_sub_stream_settings_layout'", LinearLayout.class);
    target.btn_save_sub = Utils.findRequiredViewAsType(source, R.id.btn_save_sub, "field 'btn_save_sub'", StateButton.class);
    target.sub_stream_quality_list_view = Utils.findRequiredViewAsType(source, R.id.sub_stream_quality_list_view, "field 'sub_stream_quality_list_view'", SegmentControl.class);
    target.le_sub_stream_custom_bitrate = Utils.findRequiredViewAsType(source, R.id.le_sub_stream_custom_bitrate, "field 'le_sub_stream_custom_bitrate'", SjLineEdit.class);
    target.le_sub_stream_framerate = Utils.findRequiredViewAsType(source, R.id.le_sub_stream_framerate, "field 'le_sub_stream_framerate'", SjLineEdit.class);
    target.sub_stream_bitrate_range = Utils.findRequiredViewAsType(source, R.id.sub_stream_bitrate_range, "field 'sub_stream_bitrate_range'", TextView.class);
    target.sub_stream_framerate_range = Utils.findRequiredViewAsType(source, R.id.sub_stream_framerate_range, "field 'sub_stream_framerate_range'", TextView.class);
    target.sub_custom_bitrate_layout = Utils.findRequiredViewAsType(source, R.id.sub_custom_bitrate_layout, "field 'sub_custom_bitrate_layout'", LinearLayout.class);
    target.le_sub_codec = Utils.findRequiredViewAsType(source, R.id.le_sub_codec, "field 'le_sub_codec'", SjLineEdit.class);
    // The loading spinner is shared by both stream groups rather than split per stream.
    target.wait_spin_view = Utils.findRequiredViewAsType(source, R.id.wait_spin_view, "field 'wait_spin_view'", LoadingSpinView.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field is cleared before the views, so a second call
    // hits the null check and throws instead of clearing twice.
    VideoEncodeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each view reference stops the activity from keeping views alive after unbinding;
    // every field assigned in the constructor is cleared here.
    target.toolbar_normal = null;
    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.toolbar_title = null;
    target.id_main_stream_settings_layout = null;
    target.btn_save_main = null;
    target.main_stream_quality_list_view = null;
    target.le_main_stream_custom_bitrate = null;
    target.le_main_stream_framerate = null;
    target.main_stream_bitrate_range = null;
    target.main_stream_framerate_range = null;
    target.main_custom_bitrate_layout = null;
    target.le_main_codec = null;
    target.id_sub_stream_settings_layout = null;
    target.btn_save_sub = null;
    target.sub_stream_quality_list_view = null;
    target.le_sub_stream_custom_bitrate = null;
    target.le_sub_stream_framerate = null;
    target.sub_stream_bitrate_range = null;
    target.sub_stream_framerate_range = null;
    target.sub_custom_bitrate_layout = null;
    target.le_sub_codec = null;
    target.wait_spin_view = null;
  }
}
