/*
 * Connects the activity's annotated fields to the views in its layout and clears them again. The
 * constructor looks up each id under the given root and assigns the view to the matching field of
 * the target. unbind drops the target and sets every field back to null, and it may be called only
 * once.
 */
package com.quarotec.androidp2pclientwithlt;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarotec.androidp2pclientwithlt.ext.SettingsItem;

import deadline.statebutton.StateButton;

public class ModifyUserHeaderImgActivity_ViewBinding implements Unbinder {
  private ModifyUserHeaderImgActivity target;

  public ModifyUserHeaderImgActivity_ViewBinding(ModifyUserHeaderImgActivity target) {
    // Uses the window's decor view as the search root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public ModifyUserHeaderImgActivity_ViewBinding(ModifyUserHeaderImgActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, and the
    // error message names the field.
    target.toolbar_normal = Utils.findRequiredViewAsType(source, R.id.id_toolbar_normal, "field 'toolbar_normal'", RelativeLayout.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.select_image = Utils.findRequiredViewAsType(source, R.id.select_image, "field 'select_image'", SettingsItem.class);
    target.img_preview = Utils.findRequiredViewAsType(source, R.id.img_preview, "field 'img_preview'", ImageView.class);
    target.btn_change_confirm = Utils.findRequiredViewAsType(source, R.id.btn_change_confirm, "field 'btn_change_confirm'", StateButton.class);
  }

  @Override
  public void unbind() {
    ModifyUserHeaderImgActivity target = this.target;
    // A second call throws, since the first call cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar_normal = null;
    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.toolbar_title = null;
    target.select_image = null;
    target.img_preview = null;
    target.btn_change_confirm = null;
  }
}
