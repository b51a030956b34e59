/*
 * Looks up thirty-one views of an inflated LTSDCardPlaybackActivity layout by id and stores each
 * one, checked against its declared type, in the matching activity field. unbind nulls the same
 * fields in the same order. Besides platform widgets, the layout must provide a
 * ZoomableTextureView, a CalendarView and a ScalableTimebarView under the listed ids. Every lookup
 * is required, so construction fails on the first absent id or mismatched type, and unbind can
 * succeed only once per instance.
 */
package com.quarotec.androidp2pclientwithlt;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.applikeysolutions.cosmocalendar.view.CalendarView;
import com.ljfxyj2008.scaletimebar.ScalableTimebarView;

import ua.polohalo.zoomabletextureview.ZoomableTextureView;

public class LTSDCardPlaybackActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind. Its null state marks the bindings as already cleared.
   */
  private LTSDCardPlaybackActivity target;

  public LTSDCardPlaybackActivity_ViewBinding(LTSDCardPlaybackActivity target) {
    // Delegates with the decor view as root, which works only once the activity's content view is
    // set.
    this(target, target.getWindow().getDecorView());
  }

  public LTSDCardPlaybackActivity_ViewBinding(LTSDCardPlaybackActivity target, View source) {
    this.target = target;

    // Field names often differ from layout ids (rootView is root_view, and realplay_padding_area
    // is id_realplay_padding_area). Renaming an id in the layout therefore means editing the
    // matching line here.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", RelativeLayout.class);
    target.toolbar_normal = Utils.findRequiredViewAsType(source, R.id.id_toolbar_normal, "field 'toolbar_normal'", RelativeLayout.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.realplay_padding_area = Utils.findRequiredViewAsType(source, R.id.id_realplay_padding_area, "field 'realplay_padding_area'", RelativeLayout.class);
    target.icon_realplay = Utils.findRequiredViewAsType(source, R.id.icon_realplay, "field 'icon_realplay'", TextView.class);
    target.tv_play_time_show = Utils.findRequiredViewAsType(source, R.id.id_play_time_show, "field 'tv_play_time_show'", TextView.class);
    target.tv_time_show = Utils.findRequiredViewAsType(source, R.id.id_time_show, "field 'tv_time_show'", TextView.class);
    target.play_win = Utils.findRequiredViewAsType(source, R.id.id_play_win, "field 'play_win'", LinearLayout.class);
    target.portrait_realplay_ctrl = Utils.findRequiredViewAsType(source, R.id.id_portrait_realplay_ctrl, "field 'portrait_realplay_ctrl'", LinearLayout.class);
    target.portrait_split_1 = Utils.findRequiredViewAsType(source, R.id.id_portrait_split_1, "field 'portrait_split_1'", LinearLayout.class);
    target.portrait_split_2 = Utils.findRequiredViewAsType(source, R.id.id_portrait_split_2, "field 'portrait_split_2'", LinearLayout.class);
    // The four portrait control buttons are bound as plain Button, so any Button subclass in the
    // layout also passes the type check.
    target.portrait_ctrl_btn0 = Utils.findRequiredViewAsType(source, R.id.id_portrait_ctrl_btn0, "field 'portrait_ctrl_btn0'", Button.class);
    target.portrait_ctrl_btn1 = Utils.findRequiredViewAsType(source, R.id.id_portrait_ctrl_btn1, "field 'portrait_ctrl_btn1'", Button.class);
    target.portrait_ctrl_btn2 = Utils.findRequiredViewAsType(source, R.id.id_portrait_ctrl_btn2, "field 'portrait_ctrl_btn2'", Button.class);
    target.portrait_ctrl_btn3 = Utils.findRequiredViewAsType(source, R.id.id_portrait_ctrl_btn3, "field 'portrait_ctrl_btn3'", Button.class);
    // Requires the view under render_view0 to be a ZoomableTextureView or a subclass. A plain
    // TextureView there fails the type check.
    target.render_view0 = Utils.findRequiredViewAsType(source, R.id.render_view0, "field 'render_view0'", ZoomableTextureView.class);
    // Filled from player_channel_win_layout0, not from an id named player_channel_win0.
    target.player_channel_win0 = Utils.findRequiredViewAsType(source, R.id.player_channel_win_layout0, "field 'player_channel_win0'", RelativeLayout.class);
    target.layout_bufferingTip = Utils.findRequiredViewAsType(source, R.id.layout_bufferingTip, "field 'layout_bufferingTip'", LinearLayout.class);
    target.show_speed_layout0 = Utils.findRequiredViewAsType(source, R.id.id_show_speed_layout0, "field 'show_speed_layout0'", LinearLayout.class);
    target.tv_show_speed0 = Utils.findRequiredViewAsType(source, R.id.tv_show_speed0, "field 'tv_show_speed0'", TextView.class);
    target.calendar_view_layout = Utils.findRequiredViewAsType(source, R.id.calendar_view_layout, "field 'calendar_view_layout'", LinearLayout.class);
    // The calendar widget comes from the cosmocalendar library. Its enclosing LinearLayout is
    // bound separately as calendar_view_layout.
    target.calendarView = Utils.findRequiredViewAsType(source, R.id.calendar_view, "field 'calendarView'", CalendarView.class);
    // The two date controls are typed as ImageView rather than Button, so the layout may use any
    // ImageView subclass for them.
    target.btn_cancel_select_date = Utils.findRequiredViewAsType(source, R.id.btn_cancel_select_date, "field 'btn_cancel_select_date'", ImageView.class);
    target.btn_select_date_confirm = Utils.findRequiredViewAsType(source, R.id.btn_select_date_confirm, "field 'btn_select_date_confirm'", ImageView.class);
    target.fullscreen_toolbar = Utils.findRequiredViewAsType(source, R.id.fullscreen_toolbar, "field 'fullscreen_toolbar'", RelativeLayout.class);
    target.fullscreen_back = Utils.findRequiredViewAsType(source, R.id.fullscreen_back, "field 'fullscreen_back'", Button.class);
    target.fullscreen_minimize = Utils.findRequiredViewAsType(source, R.id.fullscreen_minimize, "field 'fullscreen_minimize'", Button.class);
    // The time bar field is filled from id_timebar, and its FrameLayout container from
    // timebar_layout.
    target.mScalableTimebarView = Utils.findRequiredViewAsType(source, R.id.id_timebar, "field 'mScalableTimebarView'", ScalableTimebarView.class);
    target.timebar_layout = Utils.findRequiredViewAsType(source, R.id.timebar_layout, "field 'timebar_layout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    // The local copy keeps the activity reachable for the clearing below after the field itself is
    // nulled, which makes a second unbind throw.
    LTSDCardPlaybackActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled here, so a field added there needs a matching
    // line here too.
    target.rootView = null;
    target.toolbar_normal = null;
    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.toolbar_title = null;
    target.realplay_padding_area = null;
    target.icon_realplay = null;
    target.tv_play_time_show = null;
    target.tv_time_show = null;
    target.play_win = null;
    target.portrait_realplay_ctrl = null;
    target.portrait_split_1 = null;
    target.portrait_split_2 = null;
    target.portrait_ctrl_btn0 = null;
    target.portrait_ctrl_btn1 = null;
    target.portrait_ctrl_btn2 = null;
    target.portrait_ctrl_btn3 = null;
    target.render_view0 = null;
    target.player_channel_win0 = null;
    target.layout_bufferingTip = null;
    target.show_speed_layout0 = null;
    target.tv_show_speed0 = null;
    target.calendar_view_layout = null;
    target.calendarView = null;
    target.btn_cancel_select_date = null;
    target.btn_select_date_confirm = null;
    target.fullscreen_toolbar = null;
    target.fullscreen_back = null;
    target.fullscreen_minimize = null;
    target.mScalableTimebarView = null;
    target.timebar_layout = null;
  }
}
