/*
 * Binds DeviceListFragment2's view fields to views looked up by id in a source view, and clears
 * them again. The constructor finds each required view and casts it to the field's type through
 * Utils.findRequiredViewAsType. unbind nulls the same seven fields and drops the target.
 */
package com.quarotec.androidp2pclientwithlt.MainFragments;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andexert.expandablelayout.library.ExpandableLayoutListView;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.ext.ResizableImageView;

public class DeviceListFragment2_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled in unbind; null means the bindings are already cleared.
   */
  private DeviceListFragment2 target;

  public DeviceListFragment2_ViewBinding(DeviceListFragment2 target, View source) {
    this.target = target;

    // Each lookup is required, so the source layout must contain all seven ids with matching view
    // types. The quoted field text names the field in any lookup error.
    target.toolbar_normal = Utils.findRequiredViewAsType(source, R.id.id_toolbar_normal, "field 'toolbar_normal'", RelativeLayout.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", ResizableImageView.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", ResizableImageView.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.tip_empty_list, "field 'mEmptyView'", RelativeLayout.class);
    target.lv_deviceList = Utils.findRequiredViewAsType(source, R.id.lv_deviceList, "field 'lv_deviceList'", ExpandableLayoutListView.class);
    target.ptr_frame_layout = Utils.findRequiredViewAsType(source, R.id.ptr_frame_layout, "field 'ptr_frame_layout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    DeviceListFragment2 target = this.target;
    // The target is read into a local and the field is nulled first, which makes unbind
    // single-use: a second call sees null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar_normal = null;
    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.toolbar_title = null;
    target.mEmptyView = null;
    target.lv_deviceList = null;
    target.ptr_frame_layout = null;
  }
}
