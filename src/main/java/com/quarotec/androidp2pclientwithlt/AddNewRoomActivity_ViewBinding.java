/*
 * Finds each view that the AddNewRoomActivity fields need by its resource id and assigns it into
 * the activity; unbind nulls them again. The one-argument constructor searches the window's decor
 * view, so it relies on the content view already being set. A missing id or a view of the wrong
 * type fails at once, and the failure message names the field.
 */
package com.quarotec.androidp2pclientwithlt;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AddNewRoomActivity_ViewBinding implements Unbinder {
  private AddNewRoomActivity target;

  public AddNewRoomActivity_ViewBinding(AddNewRoomActivity target) {
    // Uses the whole window as the root for the search.
    this(target, target.getWindow().getDecorView());
  }

  public AddNewRoomActivity_ViewBinding(AddNewRoomActivity target, View source) {
    this.target = target;

    target.toolbar_normal = Utils.findRequiredViewAsType(source, R.id.id_toolbar_normal, "field 'toolbar_normal'", RelativeLayout.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.room_name_container = Utils.findRequiredViewAsType(source, R.id.room_name_container, "field 'room_name_container'", LinearLayout.class);
    target.icon_list_grid = Utils.findRequiredViewAsType(source, R.id.icon_list_grid, "field 'icon_list_grid'", GridView.class);
  }

  @Override
  public void unbind() {
    AddNewRoomActivity target = this.target;
    // A second unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields releases the activity's references to its views.
    target.toolbar_normal = null;
    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.toolbar_title = null;
    target.room_name_container = null;
    target.icon_list_grid = null;
  }
}
