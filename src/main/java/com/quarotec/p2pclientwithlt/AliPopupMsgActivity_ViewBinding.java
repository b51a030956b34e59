/*
 * Binds AliPopupMsgActivity's four view fields to their layout views by id and clears them again
 * on unbind. ButterKnife.bind(this) in that activity locates this class by its "_ViewBinding" name
 * suffix.
 */
package com.quarotec.p2pclientwithlt;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import deadline.statebutton.StateButton;

public class AliPopupMsgActivity_ViewBinding implements Unbinder {
  private AliPopupMsgActivity target;

  @UiThread
  public AliPopupMsgActivity_ViewBinding(AliPopupMsgActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AliPopupMsgActivity_ViewBinding(AliPopupMsgActivity target, View source) {
    this.target = target;

    target.btn_ok = Utils.findRequiredViewAsType(source, R.id.btn_ok, "field 'btn_ok'", StateButton.class);
    target.tv_alarm_dev_name = Utils.findRequiredViewAsType(source, R.id.tv_alarm_dev_name, "field 'tv_alarm_dev_name'", TextView.class);
    target.tv_alarm_type = Utils.findRequiredViewAsType(source, R.id.tv_alarm_type, "field 'tv_alarm_type'", TextView.class);
    target.tv_alarm_time = Utils.findRequiredViewAsType(source, R.id.tv_alarm_time, "field 'tv_alarm_time'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AliPopupMsgActivity target = this.target;
    // A second unbind is rejected, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_ok = null;
    target.tv_alarm_dev_name = null;
    target.tv_alarm_type = null;
    target.tv_alarm_time = null;
  }
}
