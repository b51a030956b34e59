/*
 * Binds LangSelectListActivity's view fields to the views with matching ids and clears them again.
 * The one-argument constructor searches the activity window's decor view, so it only finds the
 * views after the layout is set. Each lookup throws, naming the field, if the id is absent or the
 * view has another type. unbind nulls the same five fields and works only once, since a second
 * call throws IllegalStateException.
 */
package com.quarotec.androidp2pclientwithlt;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LangSelectListActivity_ViewBinding implements Unbinder {
  private LangSelectListActivity target;

  public LangSelectListActivity_ViewBinding(LangSelectListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LangSelectListActivity_ViewBinding(LangSelectListActivity target, View source) {
    this.target = target;

    target.toolbar_normal = Utils.findRequiredViewAsType(source, R.id.id_toolbar_normal, "field 'toolbar_normal'", RelativeLayout.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.lv_settingItemList = Utils.findRequiredViewAsType(source, R.id.lv_settingItemList, "field 'lv_settingItemList'", ListView.class);
  }

  @Override
  public void unbind() {
    LangSelectListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar_normal = null;
    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.toolbar_title = null;
    target.lv_settingItemList = null;
  }
}
