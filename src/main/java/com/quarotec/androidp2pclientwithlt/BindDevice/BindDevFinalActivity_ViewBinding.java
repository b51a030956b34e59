/*
 * Wires BindDevFinalActivity's layout into its fields. The constructor looks up each view by
 * resource id under a root view, checks its class, and stores it in the activity field of the same
 * name. unbind later sets those fields back to null, so the activity stops holding the view tree.
 * Every lookup is required, so binding must happen after the layout is inflated. Each binding
 * object can be unbound only once.
 */
package com.quarotec.androidp2pclientwithlt.BindDevice;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.ext.SjLineEdit;
import deadline.statebutton.StateButton;
import me.gujun.android.taggroup.TagGroup;

public class BindDevFinalActivity_ViewBinding implements Unbinder {
  private BindDevFinalActivity target;

  /**
   * Convenience form for an activity: it searches from the window's decor view, so it only finds
   * the views once the content view has been set.
   */
  public BindDevFinalActivity_ViewBinding(BindDevFinalActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BindDevFinalActivity_ViewBinding(BindDevFinalActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception quoting the description string, here "field
    // 'toolbar_normal'", when the id is absent under source or the view there is not of the given
    // class. Field and id names can differ, as with toolbar_normal and id_toolbar_normal.
    target.toolbar_normal = Utils.findRequiredViewAsType(source, R.id.id_toolbar_normal, "field 'toolbar_normal'", RelativeLayout.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    // btn_bind_device, dev_name_tag_group and the three SjLineEdit fields are typed to specific
    // view classes, so the layout must declare exactly these classes, or subclasses of them, at
    // these ids.
    target.btn_bind_device = Utils.findRequiredViewAsType(source, R.id.btn_bind_device, "field 'btn_bind_device'", StateButton.class);
    target.dev_name_tag_group = Utils.findRequiredViewAsType(source, R.id.id_dev_name_tag_group, "field 'dev_name_tag_group'", TagGroup.class);
    target.et_dev_name = Utils.findRequiredViewAsType(source, R.id.et_dev_name, "field 'et_dev_name'", SjLineEdit.class);
    target.et_dev_user = Utils.findRequiredViewAsType(source, R.id.et_dev_user, "field 'et_dev_user'", SjLineEdit.class);
    target.et_dev_pwd = Utils.findRequiredViewAsType(source, R.id.et_dev_pwd, "field 'et_dev_pwd'", SjLineEdit.class);
  }

  @Override
  public void unbind() {
    // Takes a local copy because this.target is cleared before the fields are, which makes any
    // second unbind throw instead of nulling the fields again.
    BindDevFinalActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar_normal = null;
    target.main_toolbar_iv_left = null;
    target.toolbar_title = null;
    target.main_toolbar_iv_right = null;
    target.btn_bind_device = null;
    target.dev_name_tag_group = null;
    target.et_dev_name = null;
    target.et_dev_user = null;
    target.et_dev_pwd = null;
  }
}
