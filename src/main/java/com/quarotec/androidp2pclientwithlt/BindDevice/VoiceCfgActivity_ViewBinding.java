/*
 * Connects VoiceCfgActivity's toolbar title and buttons, its VoiceLineView and its next button to
 * the activity's fields. It looks each one up by id under a root view and checks its class. unbind
 * nulls the same five fields so the views can be released with the activity.
 */
package com.quarotec.androidp2pclientwithlt.BindDevice;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.RaderView.VoiceLineView;
import deadline.statebutton.StateButton;

public class VoiceCfgActivity_ViewBinding implements Unbinder {
  private VoiceCfgActivity target;

  public VoiceCfgActivity_ViewBinding(VoiceCfgActivity target) {
    // Uses the decor view as the search root, so the layout has to be inflated into the window
    // first.
    this(target, target.getWindow().getDecorView());
  }

  public VoiceCfgActivity_ViewBinding(VoiceCfgActivity target, View source) {
    this.target = target;

    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    // Field name and id differ here: voiceLineView is found under R.id.voicLine, and the view at
    // that id must be a VoiceLineView or the constructor throws.
    target.voiceLineView = Utils.findRequiredViewAsType(source, R.id.voicLine, "field 'voiceLineView'", VoiceLineView.class);
    target.btn_next = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btn_next'", StateButton.class);
  }

  @Override
  public void unbind() {
    // The local copy lets this.target be nulled first, so a repeated unbind throws instead of
    // acting twice.
    VoiceCfgActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar_title = null;
    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.voiceLineView = null;
    target.btn_next = null;
  }
}
