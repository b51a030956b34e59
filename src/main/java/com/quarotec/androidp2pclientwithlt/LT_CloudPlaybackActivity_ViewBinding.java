/*
 * Fills LT_CloudPlaybackActivity's view fields from its inflated layout, looking each one up by id
 * under a root view and checking its class, and clears them all again on unbind. Binding happens
 * once, in a constructor, and unbind may follow once; a second unbind throws, because the first
 * one drops the target reference.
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

public class LT_CloudPlaybackActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are bound. It is non-null from construction until unbind, and unbind
   * uses its null state to detect a repeat call.
   */
  private LT_CloudPlaybackActivity target;

  /**
   * With no root given, the window's decor view is the root, so every id below is searched across
   * the whole activity window. The content view must already be set for the lookups to succeed.
   */
  public LT_CloudPlaybackActivity_ViewBinding(LT_CloudPlaybackActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup is required: a missing id or a view of the wrong class makes
   * Utils.findRequiredViewAsType throw, and the quoted field description names the field in that
   * error. One absent view therefore stops the whole binding.
   */
  public LT_CloudPlaybackActivity_ViewBinding(LT_CloudPlaybackActivity target, View source) {
    this.target = target;

    target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", RelativeLayout.class);
    target.toolbar_normal = Utils.findRequiredViewAsType(source, R.id.id_toolbar_normal, "field 'toolbar_normal'", RelativeLayout.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.realplay_padding_area = Utils.findRequiredViewAsType(source, R.id.id_realplay_padding_area, "field 'realplay_padding_area'", RelativeLayout.class);
    target.icon_realplay = Utils.findRequiredViewAsType(source, R.id.icon_realplay, "field 'icon_realplay'", ImageView.class);
    target.tv_play_time_show = Utils.findRequiredViewAsType(source, R.id.id_play_time_show, "field 'tv_play_time_show'", TextView.class);
    target.tv_time_show = Utils.findRequiredViewAsType(source, R.id.id_time_show, "field 'tv_time_show'", TextView.class);
    target.play_win = Utils.findRequiredViewAsType(source, R.id.id_play_win, "field 'play_win'", LinearLayout.class);
    target.portrait_realplay_ctrl = Utils.findRequiredViewAsType(source, R.id.id_portrait_realplay_ctrl, "field 'portrait_realplay_ctrl'", LinearLayout.class);
    target.portrait_split_1 = Utils.findRequiredViewAsType(source, R.id.id_portrait_split_1, "field 'portrait_split_1'", LinearLayout.class);
    target.portrait_split_2 = Utils.findRequiredViewAsType(source, R.id.id_portrait_split_2, "field 'portrait_split_2'", LinearLayout.class);
    target.portrait_ctrl_btn0 = Utils.findRequiredViewAsType(source, R.id.id_portrait_ctrl_btn0, "field 'portrait_ctrl_btn0'", Button.class);
    target.portrait_ctrl_btn1 = Utils.findRequiredViewAsType(source, R.id.id_portrait_ctrl_btn1, "field 'portrait_ctrl_btn1'", Button.class);
    target.portrait_ctrl_btn2 = Utils.findRequiredViewAsType(source, R.id.id_portrait_ctrl_btn2, "field 'portrait_ctrl_btn2'", Button.class);
    target.portrait_ctrl_btn3 = Utils.findRequiredViewAsType(source, R.id.id_portrait_ctrl_btn3, "field 'portrait_ctrl_btn3'", Button.class);
    target.video_window0 = Utils.findRequiredViewAsType(source, R.id.video_window0, "field 'video_window0'", RelativeLayout.class);
    target.player_channel_win0 = Utils.findRequiredViewAsType(source, R.id.player_channel_win_layout0, "field 'player_channel_win0'", RelativeLayout.class);
    target.layout_bufferingTip = Utils.findRequiredViewAsType(source, R.id.layout_bufferingTip, "field 'layout_bufferingTip'", LinearLayout.class);
    target.fl_loadimg = Utils.findRequiredViewAsType(source, R.id.id_fl_loadimg, "field 'fl_loadimg'", FrameLayout.class);
    target.calendar_view_layout = Utils.findRequiredViewAsType(source, R.id.calendar_view_layout, "field 'calendar_view_layout'", LinearLayout.class);
    // Third-party view classes are checked the same way, so the layout must declare a CalendarView
    // at calendar_view and a ScalableTimebarView at id_timebar, or a subclass of each.
    target.calendarView = Utils.findRequiredViewAsType(source, R.id.calendar_view, "field 'calendarView'", CalendarView.class);
    target.btn_cancel_select_date = Utils.findRequiredViewAsType(source, R.id.btn_cancel_select_date, "field 'btn_cancel_select_date'", ImageView.class);
    target.btn_select_date_confirm = Utils.findRequiredViewAsType(source, R.id.btn_select_date_confirm, "field 'btn_select_date_confirm'", ImageView.class);
    target.fullscreen_toolbar = Utils.findRequiredViewAsType(source, R.id.fullscreen_toolbar, "field 'fullscreen_toolbar'", RelativeLayout.class);
    target.fullscreen_back = Utils.findRequiredViewAsType(source, R.id.fullscreen_back, "field 'fullscreen_back'", Button.class);
    target.fullscreen_minimize = Utils.findRequiredViewAsType(source, R.id.fullscreen_minimize, "field 'fullscreen_minimize'", Button.class);
    target.mScalableTimebarView = Utils.findRequiredViewAsType(source, R.id.id_timebar, "field 'mScalableTimebarView'", ScalableTimebarView.class);
    target.timebar_layout = Utils.findRequiredViewAsType(source, R.id.timebar_layout, "field 'timebar_layout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    // The target goes into a local before the field is cleared, so the activity's fields can still
    // be nulled after this binding forgets the activity.
    LT_CloudPlaybackActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping every view reference leaves the activity holding none of them, so each field is
    // null after this point and any later use of one fails.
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
    target.video_window0 = null;
    target.player_channel_win0 = null;
    target.layout_bufferingTip = null;
    target.fl_loadimg = null;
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
