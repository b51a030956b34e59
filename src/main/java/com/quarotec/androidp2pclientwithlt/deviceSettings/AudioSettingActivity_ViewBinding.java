/*
 * Connects AudioSettingActivity's view fields to the views in its layout. The constructor finds
 * each view by id under a root view, checks its class and assigns it to the matching field, and
 * unbind sets each of those fields back to null. ButterKnife.bind in the activity's onCreate
 * creates an instance of this class, and unbind may be called only once per instance.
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
import com.github.rubensousa.previewseekbar.PreviewSeekBar;
import com.github.rubensousa.previewseekbar.PreviewSeekBarLayout;
import com.suke.widget.SwitchButton;

import deadline.statebutton.StateButton;

public class AudioSettingActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null means the bindings are already gone.
   */
  private AudioSettingActivity target;

  public AudioSettingActivity_ViewBinding(AudioSettingActivity target) {
    // With no explicit root given, the activity window's decor view is searched, which contains
    // every view of the content layout.
    this(target, target.getWindow().getDecorView());
  }

  public AudioSettingActivity_ViewBinding(AudioSettingActivity target, View source) {
    this.target = target;

    // Each lookup passes a text naming its field, so a missing view or a view of the wrong class
    // is reported against the field it was meant for.
    target.toolbar_normal = Utils.findRequiredViewAsType(source, R.id.id_toolbar_normal, "field 'toolbar_normal'", RelativeLayout.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.btn_save = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btn_save'", StateButton.class);
    target.wait_spin_view = Utils.findRequiredViewAsType(source, R.id.wait_spin_view, "field 'wait_spin_view'", LoadingSpinView.class);
    target.sb_amplify_on = Utils.findRequiredViewAsType(source, R.id.sb_amplify_on, "field 'sb_amplify_on'", SwitchButton.class);
    target.volume_play_seek_bar = Utils.findRequiredViewAsType(source, R.id.volume_play_seek_bar, "field 'volume_play_seek_bar'", PreviewSeekBar.class);
    target.volume_seek_bar = Utils.findRequiredViewAsType(source, R.id.volume_seek_bar, "field 'volume_seek_bar'", PreviewSeekBar.class);
    target.tv_show_progress_volume_play = Utils.findRequiredViewAsType(source, R.id.tv_show_progress_volume_play, "field 'tv_show_progress_volume_play'", TextView.class);
    target.tv_show_progress_volume = Utils.findRequiredViewAsType(source, R.id.tv_show_progress_volume, "field 'tv_show_progress_volume'", TextView.class);
    target.volume_preview_layout = Utils.findRequiredViewAsType(source, R.id.volume_preview_layout, "field 'volume_preview_layout'", PreviewSeekBarLayout.class);
    target.volume_play_preview_layout = Utils.findRequiredViewAsType(source, R.id.volume_play_preview_layout, "field 'volume_play_preview_layout'", PreviewSeekBarLayout.class);
  }

  @Override
  public void unbind() {
    AudioSettingActivity target = this.target;
    // A second call throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once cleared, the activity no longer refers to these views, and any later use of these
    // fields sees null.
    target.toolbar_normal = null;
    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.toolbar_title = null;
    target.btn_save = null;
    target.wait_spin_view = null;
    target.sb_amplify_on = null;
    target.volume_play_seek_bar = null;
    target.volume_seek_bar = null;
    target.tv_show_progress_volume_play = null;
    target.tv_show_progress_volume = null;
    target.volume_preview_layout = null;
    target.volume_play_preview_layout = null;
  }
}
