/*
 * Looks up the fragment's seven bound views in its inflated layout, assigns them to its fields,
 * and nulls them all again on unbind.
 */
package com.quarotec.androidp2pclientwithlt.MainFragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarotec.androidp2pclientwithlt.R;

import deadline.statebutton.StateButton;

public class MyHomePageFragment_ViewBinding implements Unbinder {
  private MyHomePageFragment target;

  /**
   * Each lookup fails with an error naming the field if the id is missing or the view has the
   * wrong type.
   */
  public MyHomePageFragment_ViewBinding(MyHomePageFragment target, View source) {
    this.target = target;

    target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
    target.user_info_layout = Utils.findRequiredViewAsType(source, R.id.user_settings_layout, "field 'user_info_layout'", LinearLayout.class);
    target.user_icon = Utils.findRequiredViewAsType(source, R.id.user_icon, "field 'user_icon'", ImageView.class);
    target.user_id_show = Utils.findRequiredViewAsType(source, R.id.user_id_show, "field 'user_id_show'", TextView.class);
    target.btn_logout = Utils.findRequiredViewAsType(source, R.id.btn_logout, "field 'btn_logout'", StateButton.class);
    target.user_header_layout = Utils.findRequiredViewAsType(source, R.id.user_header_layout, "field 'user_header_layout'", RelativeLayout.class);
    target.im_right_user_arrow = Utils.findRequiredViewAsType(source, R.id.im_right_user_arrow, "field 'im_right_user_arrow'", ImageView.class);
  }

  @Override
  public void unbind() {
    MyHomePageFragment target = this.target;
    // The target is cleared on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the old view tree.
    target.mSwipeLayout = null;
    target.user_info_layout = null;
    target.user_icon = null;
    target.user_id_show = null;
    target.btn_logout = null;
    target.user_header_layout = null;
    target.im_right_user_arrow = null;
  }
}
