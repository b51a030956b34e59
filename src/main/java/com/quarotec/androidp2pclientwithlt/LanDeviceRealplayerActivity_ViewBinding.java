/*
 * Connects the views of LanDeviceRealplayerActivity's layout to that activity's fields, and later
 * disconnects them. A constructor searches a view tree for each resource id, casts the match to
 * the field's declared type through ButterKnife's Utils, and stores it straight into the
 * activity's field, so those fields must be visible from this package. The binding keeps the
 * activity in its target field until unbind runs, which nulls the same fields. Create it once the
 * layout is in the window, and call unbind at most once, since a second call throws.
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

public class LanDeviceRealplayerActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled in. It stays set from construction until unbind, and a null
   * here is what unbind's guard reads as already released.
   */
  private LanDeviceRealplayerActivity target;

  /**
   * Searches from the window's decor view, so every view in the activity's window can be matched
   * by id. If the content view is not set yet, the first lookup fails and the constructor throws.
   */
  public LanDeviceRealplayerActivity_ViewBinding(LanDeviceRealplayerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each findRequiredViewAsType call throws IllegalStateException when the id is absent under
   * source or when the found view cannot be cast to the given class. The quoted field text only
   * names the field in that message. A throw partway through leaves the earlier fields assigned
   * and target set.
   */
  public LanDeviceRealplayerActivity_ViewBinding(LanDeviceRealplayerActivity target, View source) {
    this.target = target;

    // Field names and ids are independent: rootView comes from activity_ltp2p_realplay2, so
    // renaming either side means keeping this pair in step with the layout.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.activity_ltp2p_realplay2, "field 'rootView'", RelativeLayout.class);
    target.toolbar_normal = Utils.findRequiredViewAsType(source, R.id.id_toolbar_normal, "field 'toolbar_normal'", RelativeLayout.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.player_channel_win0 = Utils.findRequiredViewAsType(source, R.id.player_channel_win_layout0, "field 'player_channel_win0'", RelativeLayout.class);
    target.realplay_padding_area = Utils.findRequiredViewAsType(source, R.id.id_realplay_padding_area, "field 'realplay_padding_area'", RelativeLayout.class);
    target.icon_realplay = Utils.findRequiredViewAsType(source, R.id.icon_realplay, "field 'icon_realplay'", TextView.class);
    target.tv_play_time_show = Utils.findRequiredViewAsType(source, R.id.id_play_time_show, "field 'tv_play_time_show'", TextView.class);
    target.tv_time_show = Utils.findRequiredViewAsType(source, R.id.id_time_show, "field 'tv_time_show'", TextView.class);
    target.play_win = Utils.findRequiredViewAsType(source, R.id.id_play_win, "field 'play_win'", LinearLayout.class);
    // PTZCtrlView needs no import because it sits in this package. The layout's view with this id
    // must be that class or a subclass.
    target.ptz_ctrl_view = Utils.findRequiredViewAsType(source, R.id.ptz_ctrl_view, "field 'ptz_ctrl_view'", PTZCtrlView.class);
    target.portrait_realplay_ctrl = Utils.findRequiredViewAsType(source, R.id.id_portrait_realplay_ctrl, "field 'portrait_realplay_ctrl'", LinearLayout.class);
    target.portrait_split_1 = Utils.findRequiredViewAsType(source, R.id.id_portrait_split_1, "field 'portrait_split_1'", LinearLayout.class);
    target.portrait_split_2 = Utils.findRequiredViewAsType(source, R.id.id_portrait_split_2, "field 'portrait_split_2'", LinearLayout.class);
    target.portrait_ctrl_btn0 = Utils.findRequiredViewAsType(source, R.id.id_portrait_ctrl_btn0, "field 'portrait_ctrl_btn0'", Button.class);
    target.portrait_ctrl_btn1 = Utils.findRequiredViewAsType(source, R.id.id_portrait_ctrl_btn1, "field 'portrait_ctrl_btn1'", Button.class);
    target.portrait_ctrl_btn2 = Utils.findRequiredViewAsType(source, R.id.id_portrait_ctrl_btn2, "field 'portrait_ctrl_btn2'", Button.class);
    target.portrait_ctrl_btn3 = Utils.findRequiredViewAsType(source, R.id.id_portrait_ctrl_btn3, "field 'portrait_ctrl_btn3'", Button.class);
    target.portrait_ctrl_btn4 = Utils.findRequiredViewAsType(source, R.id.id_portrait_ctrl_btn4, "field 'portrait_ctrl_btn4'", Button.class);
    target.portrait_ctrl_btn4_layout = Utils.findRequiredViewAsType(source, R.id.id_portrait_ctrl_btn4_layout, "field 'portrait_ctrl_btn4_layout'", MaterialRippleLayout.class);
    target.portrait_ctrl_btn10 = Utils.findRequiredViewAsType(source, R.id.id_portrait_ctrl_btn10, "field 'portrait_ctrl_btn10'", Button.class);
    // The talk button field takes the view with id id_portrait_ctrl_btn11, not an id named after
    // the field, so the layout's btn11 is the talk control.
    target.portrait_ctrl_talk = Utils.findRequiredViewAsType(source, R.id.id_portrait_ctrl_btn11, "field 'portrait_ctrl_talk'", Button.class);
    target.id_portrait_ctrl_btn12_layout = Utils.findRequiredViewAsType(source, R.id.id_portrait_ctrl_btn12_layout, "field 'id_portrait_ctrl_btn12_layout'", MaterialRippleLayout.class);
    target.portrait_ctrl_btn12 = Utils.findRequiredViewAsType(source, R.id.id_portrait_ctrl_btn12, "field 'portrait_ctrl_btn12'", Button.class);
    target.ctrl_area2 = Utils.findRequiredViewAsType(source, R.id.id_ctrl_area2, "field 'ctrl_area2'", LinearLayout.class);
    // Likewise, talk_wave is read from talk_wave_expand, not from an id of its own name.
    target.talk_wave = Utils.findRequiredViewAsType(source, R.id.talk_wave_expand, "field 'talk_wave'", ImageView.class);
    // Typed as the library's ZoomableTextureView, so a plain TextureView under this id fails the
    // cast and throws.
    target.render_view0 = Utils.findRequiredViewAsType(source, R.id.render_view0, "field 'render_view0'", ZoomableTextureView.class);
    target.layout_bufferingTip = Utils.findRequiredViewAsType(source, R.id.layout_bufferingTip, "field 'layout_bufferingTip'", LinearLayout.class);
    target.get_timeout_layout = Utils.findRequiredViewAsType(source, R.id.id_get_timeout_layout, "field 'get_timeout_layout'", LinearLayout.class);
    target.fullscreen_toolbar = Utils.findRequiredViewAsType(source, R.id.fullscreen_toolbar, "field 'fullscreen_toolbar'", RelativeLayout.class);
    target.fullscreen_back = Utils.findRequiredViewAsType(source, R.id.fullscreen_back, "field 'fullscreen_back'", Button.class);
    target.fullscreen_minimize = Utils.findRequiredViewAsType(source, R.id.fullscreen_minimize, "field 'fullscreen_minimize'", Button.class);
    target.ll_talk_fullscreen = Utils.findRequiredViewAsType(source, R.id.ll_talk_fullscreen, "field 'll_talk_fullscreen'", RelativeLayout.class);
    target.btn_talk_f = Utils.findRequiredViewAsType(source, R.id.btn_talk_f, "field 'btn_talk_f'", Button.class);
  }

  @Override
  public void unbind() {
    LanDeviceRealplayerActivity target = this.target;
    // The second and later calls land here, because this.target was nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls exactly the fields assigned in the constructor, in the same order, so the activity
    // holds no view references after unbinding. A field added above needs a matching line here.
    target.rootView = null;
    target.toolbar_normal = null;
    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.toolbar_title = null;
    target.player_channel_win0 = null;
    target.realplay_padding_area = null;
    target.icon_realplay = null;
    target.tv_play_time_show = null;
    target.tv_time_show = null;
    target.play_win = null;
    target.ptz_ctrl_view = null;
    target.portrait_realplay_ctrl = null;
    target.portrait_split_1 = null;
    target.portrait_split_2 = null;
    target.portrait_ctrl_btn0 = null;
    target.portrait_ctrl_btn1 = null;
    target.portrait_ctrl_btn2 = null;
    target.portrait_ctrl_btn3 = null;
    target.portrait_ctrl_btn4 = null;
    target.portrait_ctrl_btn4_layout = null;
    target.portrait_ctrl_btn10 = null;
    target.portrait_ctrl_talk = null;
    target.id_portrait_ctrl_btn12_layout = null;
    target.portrait_ctrl_btn12 = null;
    target.ctrl_area2 = null;
    target.talk_wave = null;
    target.render_view0 = null;
    target.layout_bufferingTip = null;
    target.get_timeout_layout = null;
    target.fullscreen_toolbar = null;
    target.fullscreen_back = null;
    target.fullscreen_minimize = null;
    target.ll_talk_fullscreen = null;
    target.btn_talk_f = null;
  }
}
