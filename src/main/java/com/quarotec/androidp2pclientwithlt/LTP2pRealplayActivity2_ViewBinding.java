/*
 * Wires the realplay screen's layout views into the fields of an LTP2pRealplayActivity2 and later
 * releases them. A constructor looks up each view by resource id under a root view and stores it,
 * typed, in the matching activity field. unbind() later drops every one of those references and
 * the link to the activity. Binding must happen after the activity's layout is set, because every
 * lookup is required and fails if its view is absent. unbind() may be called only once per
 * instance.
 */
package com.quarotec.androidp2pclientwithlt;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.balysv.materialripple.MaterialRippleLayout;

import deadline.statebutton.StateButton;

import ua.polohalo.zoomabletextureview.ZoomableTextureView;

public class LTP2pRealplayActivity2_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled. It stays set from construction until unbind() clears it,
   * and a null here marks the binding as already released.
   */
  private LTP2pRealplayActivity2 target;

  /**
   * Binds against the window's decor view, so the activity must already have its content view set
   * or the required lookups below throw.
   */
  public LTP2pRealplayActivity2_ViewBinding(LTP2pRealplayActivity2 target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Looks up each view under source and assigns it straight into a package-visible field of
   * target. Butterknife's findRequiredViewAsType throws IllegalStateException when an id is absent
   * or the view has a different type, and the quoted text names the field in that message. No
   * assignment depends on another, so a failing lookup leaves the fields before it set and the
   * rest untouched.
   */
  public LTP2pRealplayActivity2_ViewBinding(LTP2pRealplayActivity2 target, View source) {
    this.target = target;

    // The root RelativeLayout is itself a required lookup, so source must be, or contain, the view
    // with this id.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.activity_ltp2p_realplay2, "field 'rootView'", RelativeLayout.class);
    target.toolbar_normal = Utils.findRequiredViewAsType(source, R.id.id_toolbar_normal, "field 'toolbar_normal'", RelativeLayout.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.realplay_padding_area = Utils.findRequiredViewAsType(source, R.id.id_realplay_padding_area, "field 'realplay_padding_area'", RelativeLayout.class);
    target.icon_realplay = Utils.findRequiredViewAsType(source, R.id.icon_realplay, "field 'icon_realplay'", TextView.class);
    target.tv_play_time_show = Utils.findRequiredViewAsType(source, R.id.id_play_time_show, "field 'tv_play_time_show'", TextView.class);
    target.tv_time_show = Utils.findRequiredViewAsType(source, R.id.id_time_show, "field 'tv_time_show'", TextView.class);
    target.tip_traffic_attention_layout = Utils.findRequiredViewAsType(source, R.id.tip_traffic_attention_layout, "field 'tip_traffic_attention_layout'", RelativeLayout.class);
    target.play_win = Utils.findRequiredViewAsType(source, R.id.id_play_win, "field 'play_win'", LinearLayout.class);
    // PTZCtrlView is a class in this package, so the type check here is against that custom view
    // rather than a platform widget.
    target.ptz_ctrl_view = Utils.findRequiredViewAsType(source, R.id.ptz_ctrl_view, "field 'ptz_ctrl_view'", PTZCtrlView.class);
    target.portrait_realplay_ctrl = Utils.findRequiredViewAsType(source, R.id.id_portrait_realplay_ctrl, "field 'portrait_realplay_ctrl'", LinearLayout.class);
    target.portrait_split_1 = Utils.findRequiredViewAsType(source, R.id.id_portrait_split_1, "field 'portrait_split_1'", LinearLayout.class);
    target.portrait_split_2 = Utils.findRequiredViewAsType(source, R.id.id_portrait_split_2, "field 'portrait_split_2'", LinearLayout.class);
    target.portrait_ctrl_btn0 = Utils.findRequiredViewAsType(source, R.id.id_portrait_ctrl_btn0, "field 'portrait_ctrl_btn0'", Button.class);
    target.portrait_ctrl_btn1 = Utils.findRequiredViewAsType(source, R.id.id_portrait_ctrl_btn1, "field 'portrait_ctrl_btn1'", Button.class);
    target.portrait_ctrl_btn2 = Utils.findRequiredViewAsType(source, R.id.id_portrait_ctrl_btn2, "field 'portrait_ctrl_btn2'", Button.class);
    target.id_sound_layout = Utils.findRequiredViewAsType(source, R.id.id_sound_layout, "field 'id_sound_layout'", MaterialRippleLayout.class);
    target.portrait_ctrl_btn3 = Utils.findRequiredViewAsType(source, R.id.id_portrait_ctrl_btn3, "field 'portrait_ctrl_btn3'", Button.class);
    target.portrait_ctrl_btn4 = Utils.findRequiredViewAsType(source, R.id.id_portrait_ctrl_btn4, "field 'portrait_ctrl_btn4'", Button.class);
    target.portrait_ctrl_btn4_layout = Utils.findRequiredViewAsType(source, R.id.id_portrait_ctrl_btn4_layout, "field 'portrait_ctrl_btn4_layout'", MaterialRippleLayout.class);
    target.portrait_ctrl_btn10 = Utils.findRequiredViewAsType(source, R.id.id_portrait_ctrl_btn10, "field 'portrait_ctrl_btn10'", Button.class);
    // Field name and id differ here: portrait_ctrl_talk holds the view with id
    // id_portrait_ctrl_btn11. Renaming either side means keeping this pairing in step.
    target.portrait_ctrl_talk = Utils.findRequiredViewAsType(source, R.id.id_portrait_ctrl_btn11, "field 'portrait_ctrl_talk'", Button.class);
    target.id_portrait_ctrl_btn12_layout = Utils.findRequiredViewAsType(source, R.id.id_portrait_ctrl_btn12_layout, "field 'id_portrait_ctrl_btn12_layout'", MaterialRippleLayout.class);
    target.portrait_ctrl_btn12 = Utils.findRequiredViewAsType(source, R.id.id_portrait_ctrl_btn12, "field 'portrait_ctrl_btn12'", Button.class);
    target.ctrl_area2 = Utils.findRequiredViewAsType(source, R.id.id_ctrl_area2, "field 'ctrl_area2'", LinearLayout.class);
    // talk_wave is bound to talk_wave_expand, and likewise show_text_sender below to
    // id_portrait_ctrl_text and player_channel_win0 to player_channel_win_layout0. A search by
    // field name will not find the id.
    target.talk_wave = Utils.findRequiredViewAsType(source, R.id.talk_wave_expand, "field 'talk_wave'", ImageView.class);
    target.voice_text = Utils.findRequiredViewAsType(source, R.id.voice_text, "field 'voice_text'", EditText.class);
    target.portrait_ctrl_text_layout = Utils.findRequiredViewAsType(source, R.id.id_portrait_ctrl_text_layout, "field 'portrait_ctrl_text_layout'", MaterialRippleLayout.class);
    target.show_text_sender = Utils.findRequiredViewAsType(source, R.id.id_portrait_ctrl_text, "field 'show_text_sender'", Button.class);
    target.text2voice_layout = Utils.findRequiredViewAsType(source, R.id.text2voice_layout, "field 'text2voice_layout'", LinearLayout.class);
    // StateButton, MaterialRippleLayout and ZoomableTextureView come from outside libraries, so
    // the layout tags must use those same classes or the type check fails.
    target.btn_send = Utils.findRequiredViewAsType(source, R.id.btn_send, "field 'btn_send'", StateButton.class);
    // The video surface is a ZoomableTextureView. Only channel 0 has a render view, channel
    // window, speed layout and speed text bound here.
    target.render_view0 = Utils.findRequiredViewAsType(source, R.id.render_view0, "field 'render_view0'", ZoomableTextureView.class);
    target.player_channel_win0 = Utils.findRequiredViewAsType(source, R.id.player_channel_win_layout0, "field 'player_channel_win0'", RelativeLayout.class);
    target.layout_bufferingTip = Utils.findRequiredViewAsType(source, R.id.layout_bufferingTip, "field 'layout_bufferingTip'", LinearLayout.class);
    target.get_timeout_layout = Utils.findRequiredViewAsType(source, R.id.id_get_timeout_layout, "field 'get_timeout_layout'", LinearLayout.class);
    target.show_speed_layout0 = Utils.findRequiredViewAsType(source, R.id.id_show_speed_layout0, "field 'show_speed_layout0'", LinearLayout.class);
    target.tv_show_speed0 = Utils.findRequiredViewAsType(source, R.id.tv_show_speed0, "field 'tv_show_speed0'", TextView.class);
    target.tv_show_timestamp = Utils.findRequiredViewAsType(source, R.id.tv_show_timestamp, "field 'tv_show_timestamp'", TextView.class);
    target.fullscreen_toolbar = Utils.findRequiredViewAsType(source, R.id.fullscreen_toolbar, "field 'fullscreen_toolbar'", RelativeLayout.class);
    target.fullscreen_back = Utils.findRequiredViewAsType(source, R.id.fullscreen_back, "field 'fullscreen_back'", Button.class);
    target.fullscreen_minimize = Utils.findRequiredViewAsType(source, R.id.fullscreen_minimize, "field 'fullscreen_minimize'", Button.class);
    target.ll_talk_fullscreen = Utils.findRequiredViewAsType(source, R.id.ll_talk_fullscreen, "field 'll_talk_fullscreen'", RelativeLayout.class);
    target.btn_talk_f = Utils.findRequiredViewAsType(source, R.id.btn_talk_f, "field 'btn_talk_f'", Button.class);
  }

  /**
   * Releases the view references so the activity no longer holds them after teardown. A second
   * call throws IllegalStateException because target is already null.
   */
  @Override
  public void unbind() {
    // Copies target to a local before clearing the field, so the nulling below still reaches the
    // activity after this binding lets go of it.
    LTP2pRealplayActivity2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears each of the 45 fields set by the constructor, in the same order. A field added to one
    // list must be added to the other.
    target.rootView = null;
    target.toolbar_normal = null;
    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.toolbar_title = null;
    target.realplay_padding_area = null;
    target.icon_realplay = null;
    target.tv_play_time_show = null;
    target.tv_time_show = null;
    target.tip_traffic_attention_layout = null;
    target.play_win = null;
    target.ptz_ctrl_view = null;
    target.portrait_realplay_ctrl = null;
    target.portrait_split_1 = null;
    target.portrait_split_2 = null;
    target.portrait_ctrl_btn0 = null;
    target.portrait_ctrl_btn1 = null;
    target.portrait_ctrl_btn2 = null;
    target.id_sound_layout = null;
    target.portrait_ctrl_btn3 = null;
    target.portrait_ctrl_btn4 = null;
    target.portrait_ctrl_btn4_layout = null;
    target.portrait_ctrl_btn10 = null;
    target.portrait_ctrl_talk = null;
    target.id_portrait_ctrl_btn12_layout = null;
    target.portrait_ctrl_btn12 = null;
    target.ctrl_area2 = null;
    target.talk_wave = null;
    target.voice_text = null;
    target.portrait_ctrl_text_layout = null;
    target.show_text_sender = null;
    target.text2voice_layout = null;
    target.btn_send = null;
    target.render_view0 = null;
    target.player_channel_win0 = null;
    target.layout_bufferingTip = null;
    target.get_timeout_layout = null;
    target.show_speed_layout0 = null;
    target.tv_show_speed0 = null;
    target.tv_show_timestamp = null;
    target.fullscreen_toolbar = null;
    target.fullscreen_back = null;
    target.fullscreen_minimize = null;
    target.ll_talk_fullscreen = null;
    target.btn_talk_f = null;
  }
}
