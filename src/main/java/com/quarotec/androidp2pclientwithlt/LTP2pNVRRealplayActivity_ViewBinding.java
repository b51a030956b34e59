/*
 * Binds LTP2pNVRRealplayActivity's layout into its fields. This covers the toolbar and full-screen
 * controls, portrait control buttons and their ripple wrappers, split and row containers, and
 * several sets of four views per channel (windows, render views, buffering tips, timeout layouts,
 * speed and stream-info displays). Every view is looked up by id under one root, checked against
 * its class and assigned. unbind nulls every bound field so the activity drops its references to
 * the view tree. It can run once per binding object.
 */
package com.quarotec.androidp2pclientwithlt;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.balysv.materialripple.MaterialRippleLayout;
import ua.polohalo.zoomabletextureview.ZoomableTextureView;

public class LTP2pNVRRealplayActivity_ViewBinding implements Unbinder {
  private LTP2pNVRRealplayActivity target;

  public LTP2pNVRRealplayActivity_ViewBinding(LTP2pNVRRealplayActivity target) {
    // Convenience constructor for the activity: the decor view is the search root, so the content
    // view must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  public LTP2pNVRRealplayActivity_ViewBinding(LTP2pNVRRealplayActivity target, View source) {
    // Lookups run in the order written and stop at the first missing or mistyped view with an
    // exception that quotes the field description. Fields bound before that point remain assigned
    // on the activity.
    this.target = target;

    // Several field names drop the id's prefix, so searching the layout for a field name may not
    // find its id. For example, play_win is bound from R.id.id_play_win.
    target.play_win = Utils.findRequiredViewAsType(source, R.id.id_play_win, "field 'play_win'", RelativeLayout.class);
    target.portrait_ctrl_btn0 = Utils.findRequiredViewAsType(source, R.id.id_portrait_ctrl_btn0, "field 'portrait_ctrl_btn0'", Button.class);
    target.portrait_ctrl_btn1 = Utils.findRequiredViewAsType(source, R.id.id_portrait_ctrl_btn1, "field 'portrait_ctrl_btn1'", Button.class);
    target.portrait_ctrl_btn2 = Utils.findRequiredViewAsType(source, R.id.id_portrait_ctrl_btn2, "field 'portrait_ctrl_btn2'", Button.class);
    target.portrait_ctrl_btn3 = Utils.findRequiredViewAsType(source, R.id.id_portrait_ctrl_btn3, "field 'portrait_ctrl_btn3'", Button.class);
    target.portrait_ctrl_btn4 = Utils.findRequiredViewAsType(source, R.id.id_portrait_ctrl_btn4, "field 'portrait_ctrl_btn4'", Button.class);
    target.portrait_ctrl_btn10 = Utils.findRequiredViewAsType(source, R.id.id_portrait_ctrl_btn10, "field 'portrait_ctrl_btn10'", Button.class);
    // portrait_ctrl_talk is the one portrait control whose name does not follow its id,
    // R.id.id_portrait_ctrl_btn11. Renaming either side must keep this pairing.
    target.portrait_ctrl_talk = Utils.findRequiredViewAsType(source, R.id.id_portrait_ctrl_btn11, "field 'portrait_ctrl_talk'", Button.class);
    target.portrait_ctrl_btn12 = Utils.findRequiredViewAsType(source, R.id.id_portrait_ctrl_btn12, "field 'portrait_ctrl_btn12'", Button.class);
    target.realplay_padding_area = Utils.findRequiredViewAsType(source, R.id.id_realplay_padding_area, "field 'realplay_padding_area'", RelativeLayout.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    // The two ripple wrappers are typed as MaterialRippleLayout; a plain layout at these ids would
    // fail the class check.
    target.id_portrait_ctrl_btn12_layout = Utils.findRequiredViewAsType(source, R.id.id_portrait_ctrl_btn12_layout, "field 'id_portrait_ctrl_btn12_layout'", MaterialRippleLayout.class);
    target.portrait_ctrl_btn4_layout = Utils.findRequiredViewAsType(source, R.id.id_portrait_ctrl_btn4_layout, "field 'portrait_ctrl_btn4_layout'", MaterialRippleLayout.class);
    target.portrait_realplay_ctrl = Utils.findRequiredViewAsType(source, R.id.id_portrait_realplay_ctrl, "field 'portrait_realplay_ctrl'", LinearLayout.class);
    // The four channel windows come from ids ending layout0 to layout3. The digit suffix is shared
    // with the other sets of four bound below.
    target.player_channel_win0 = Utils.findRequiredViewAsType(source, R.id.player_channel_win_layout0, "field 'player_channel_win0'", RelativeLayout.class);
    target.player_channel_win1 = Utils.findRequiredViewAsType(source, R.id.player_channel_win_layout1, "field 'player_channel_win1'", RelativeLayout.class);
    target.player_channel_win2 = Utils.findRequiredViewAsType(source, R.id.player_channel_win_layout2, "field 'player_channel_win2'", RelativeLayout.class);
    target.player_channel_win3 = Utils.findRequiredViewAsType(source, R.id.player_channel_win_layout3, "field 'player_channel_win3'", RelativeLayout.class);
    target.toolbar_normal = Utils.findRequiredViewAsType(source, R.id.id_toolbar_normal, "field 'toolbar_normal'", RelativeLayout.class);
    target.portrait_split_1 = Utils.findRequiredViewAsType(source, R.id.id_portrait_split_1, "field 'portrait_split_1'", LinearLayout.class);
    target.portrait_split_2 = Utils.findRequiredViewAsType(source, R.id.id_portrait_split_2, "field 'portrait_split_2'", LinearLayout.class);
    target.play_win_line1 = Utils.findRequiredViewAsType(source, R.id.play_win_line1, "field 'play_win_line1'", LinearLayout.class);
    target.play_win_line2 = Utils.findRequiredViewAsType(source, R.id.play_win_line2, "field 'play_win_line2'", LinearLayout.class);
    target.fullscreen_toolbar = Utils.findRequiredViewAsType(source, R.id.fullscreen_toolbar, "field 'fullscreen_toolbar'", RelativeLayout.class);
    target.ctrl_area2 = Utils.findRequiredViewAsType(source, R.id.id_ctrl_area2, "field 'ctrl_area2'", LinearLayout.class);
    target.ll_talk_fullscreen = Utils.findRequiredViewAsType(source, R.id.ll_talk_fullscreen, "field 'll_talk_fullscreen'", RelativeLayout.class);
    target.btn_talk_f = Utils.findRequiredViewAsType(source, R.id.btn_talk_f, "field 'btn_talk_f'", Button.class);
    target.fullscreen_back = Utils.findRequiredViewAsType(source, R.id.fullscreen_back, "field 'fullscreen_back'", Button.class);
    target.fullscreen_minimize = Utils.findRequiredViewAsType(source, R.id.fullscreen_minimize, "field 'fullscreen_minimize'", Button.class);
    // The four render targets must be ZoomableTextureView instances; a plain TextureView at these
    // ids would be rejected by the type check.
    target.render_view0 = Utils.findRequiredViewAsType(source, R.id.render_view0, "field 'render_view0'", ZoomableTextureView.class);
    target.render_view1 = Utils.findRequiredViewAsType(source, R.id.render_view1, "field 'render_view1'", ZoomableTextureView.class);
    target.render_view2 = Utils.findRequiredViewAsType(source, R.id.render_view2, "field 'render_view2'", ZoomableTextureView.class);
    target.render_view3 = Utils.findRequiredViewAsType(source, R.id.render_view3, "field 'render_view3'", ZoomableTextureView.class);
    // talk_wave is bound from R.id.talk_wave_expand, another place where field and id names
    // differ.
    target.talk_wave = Utils.findRequiredViewAsType(source, R.id.talk_wave_expand, "field 'talk_wave'", ImageView.class);
    target.tv_play_time_show = Utils.findRequiredViewAsType(source, R.id.id_play_time_show, "field 'tv_play_time_show'", TextView.class);
    target.tv_time_show = Utils.findRequiredViewAsType(source, R.id.id_time_show, "field 'tv_time_show'", TextView.class);
    // PTZCtrlView has no import, so it resolves to a class in this same package.
    target.ptz_ctrl_view = Utils.findRequiredViewAsType(source, R.id.ptz_ctrl_view, "field 'ptz_ctrl_view'", PTZCtrlView.class);
    target.icon_realplay = Utils.findRequiredViewAsType(source, R.id.icon_realplay, "field 'icon_realplay'", TextView.class);
    // rootView is bound from the id R.id.activity_ltp2pnvr_realplay2. Because source is the search
    // root, this id is looked up among source's descendants.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.activity_ltp2pnvr_realplay2, "field 'rootView'", RelativeLayout.class);
    // Buffering-tip, timeout, speed and stream-info views come in sets of four with suffixes 0 to
    // 3. A layout with fewer of any set fails binding at the first missing one.
    target.layout_bufferingTip0 = Utils.findRequiredViewAsType(source, R.id.layout_bufferingTip0, "field 'layout_bufferingTip0'", LinearLayout.class);
    target.layout_bufferingTip1 = Utils.findRequiredViewAsType(source, R.id.layout_bufferingTip1, "field 'layout_bufferingTip1'", LinearLayout.class);
    target.layout_bufferingTip2 = Utils.findRequiredViewAsType(source, R.id.layout_bufferingTip2, "field 'layout_bufferingTip2'", LinearLayout.class);
    target.layout_bufferingTip3 = Utils.findRequiredViewAsType(source, R.id.layout_bufferingTip3, "field 'layout_bufferingTip3'", LinearLayout.class);
    target.get_timeout_layout0 = Utils.findRequiredViewAsType(source, R.id.id_get_timeout_layout0, "field 'get_timeout_layout0'", LinearLayout.class);
    target.get_timeout_layout1 = Utils.findRequiredViewAsType(source, R.id.id_get_timeout_layout1, "field 'get_timeout_layout1'", LinearLayout.class);
    target.get_timeout_layout2 = Utils.findRequiredViewAsType(source, R.id.id_get_timeout_layout2, "field 'get_timeout_layout2'", LinearLayout.class);
    target.get_timeout_layout3 = Utils.findRequiredViewAsType(source, R.id.id_get_timeout_layout3, "field 'get_timeout_layout3'", LinearLayout.class);
    // tip_traffic_attention_layout is a single RelativeLayout, not part of the sets of four.
    target.tip_traffic_attention_layout = Utils.findRequiredViewAsType(source, R.id.tip_traffic_attention_layout, "field 'tip_traffic_attention_layout'", RelativeLayout.class);
    target.show_speed_layout0 = Utils.findRequiredViewAsType(source, R.id.id_show_speed_layout0, "field 'show_speed_layout0'", LinearLayout.class);
    target.show_speed_layout1 = Utils.findRequiredViewAsType(source, R.id.id_show_speed_layout1, "field 'show_speed_layout1'", LinearLayout.class);
    target.show_speed_layout2 = Utils.findRequiredViewAsType(source, R.id.id_show_speed_layout2, "field 'show_speed_layout2'", LinearLayout.class);
    target.show_speed_layout3 = Utils.findRequiredViewAsType(source, R.id.id_show_speed_layout3, "field 'show_speed_layout3'", LinearLayout.class);
    target.tv_show_speed0 = Utils.findRequiredViewAsType(source, R.id.tv_show_speed0, "field 'tv_show_speed0'", TextView.class);
    target.tv_show_speed1 = Utils.findRequiredViewAsType(source, R.id.tv_show_speed1, "field 'tv_show_speed1'", TextView.class);
    target.tv_show_speed2 = Utils.findRequiredViewAsType(source, R.id.tv_show_speed2, "field 'tv_show_speed2'", TextView.class);
    target.tv_show_speed3 = Utils.findRequiredViewAsType(source, R.id.tv_show_speed3, "field 'tv_show_speed3'", TextView.class);
    target.tv_show_stream_info0 = Utils.findRequiredViewAsType(source, R.id.tv_show_stream_info0, "field 'tv_show_stream_info0'", TextView.class);
    target.tv_show_stream_info1 = Utils.findRequiredViewAsType(source, R.id.tv_show_stream_info1, "field 'tv_show_stream_info1'", TextView.class);
    target.tv_show_stream_info2 = Utils.findRequiredViewAsType(source, R.id.tv_show_stream_info2, "field 'tv_show_stream_info2'", TextView.class);
    target.tv_show_stream_info3 = Utils.findRequiredViewAsType(source, R.id.tv_show_stream_info3, "field 'tv_show_stream_info3'", TextView.class);
    // The remaining lookups cover one container and the two split-window buttons, one of them for
    // full screen. They are required like the rest.
    target.play_rect_layout = Utils.findRequiredViewAsType(source, R.id.play_rect_layout, "field 'play_rect_layout'", LinearLayout.class);
    target.btn_split_window = Utils.findRequiredViewAsType(source, R.id.btn_split_window, "field 'btn_split_window'", Button.class);
    target.btn_split_window_fullscr = Utils.findRequiredViewAsType(source, R.id.btn_split_window_fullscr, "field 'btn_split_window_fullscr'", Button.class);
  }

  @Override
  public void unbind() {
    // Copies target locally, then clears this.target before touching the fields, so a repeated
    // unbind finds null and throws instead of clearing an already released activity.
    LTP2pNVRRealplayActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field assigned in the constructor is nulled here. A field added to one list must be
    // added to the other, or the activity keeps holding that view.
    target.play_win = null;
    target.portrait_ctrl_btn0 = null;
    target.portrait_ctrl_btn1 = null;
    target.portrait_ctrl_btn2 = null;
    target.portrait_ctrl_btn3 = null;
    target.portrait_ctrl_btn4 = null;
    target.portrait_ctrl_btn10 = null;
    target.portrait_ctrl_talk = null;
    target.portrait_ctrl_btn12 = null;
    target.realplay_padding_area = null;
    target.toolbar_title = null;
    target.main_toolbar_iv_right = null;
    target.main_toolbar_iv_left = null;
    target.id_portrait_ctrl_btn12_layout = null;
    target.portrait_ctrl_btn4_layout = null;
    target.portrait_realplay_ctrl = null;
    target.player_channel_win0 = null;
    target.player_channel_win1 = null;
    target.player_channel_win2 = null;
    target.player_channel_win3 = null;
    target.toolbar_normal = null;
    target.portrait_split_1 = null;
    target.portrait_split_2 = null;
    target.play_win_line1 = null;
    target.play_win_line2 = null;
    target.fullscreen_toolbar = null;
    target.ctrl_area2 = null;
    target.ll_talk_fullscreen = null;
    target.btn_talk_f = null;
    target.fullscreen_back = null;
    target.fullscreen_minimize = null;
    // Clearing the render views drops only the activity's references to them. What happens to
    // their surfaces is left to the views themselves.
    target.render_view0 = null;
    target.render_view1 = null;
    target.render_view2 = null;
    target.render_view3 = null;
    target.talk_wave = null;
    target.tv_play_time_show = null;
    target.tv_time_show = null;
    target.ptz_ctrl_view = null;
    target.icon_realplay = null;
    target.rootView = null;
    target.layout_bufferingTip0 = null;
    target.layout_bufferingTip1 = null;
    target.layout_bufferingTip2 = null;
    target.layout_bufferingTip3 = null;
    target.get_timeout_layout0 = null;
    target.get_timeout_layout1 = null;
    target.get_timeout_layout2 = null;
    target.get_timeout_layout3 = null;
    target.tip_traffic_attention_layout = null;
    target.show_speed_layout0 = null;
    target.show_speed_layout1 = null;
    target.show_speed_layout2 = null;
    target.show_speed_layout3 = null;
    target.tv_show_speed0 = null;
    target.tv_show_speed1 = null;
    target.tv_show_speed2 = null;
    target.tv_show_speed3 = null;
    target.tv_show_stream_info0 = null;
    target.tv_show_stream_info1 = null;
    target.tv_show_stream_info2 = null;
    target.tv_show_stream_info3 = null;
    target.play_rect_layout = null;
    target.btn_split_window = null;
    target.btn_split_window_fullscr = null;
  }
}
