/*
 * Looks up six views of an inflated LTRegisterTypeSelectActivity layout by id, stores each one in
 * the matching activity field with a type check, and clears them all in unbind. The activity's
 * ButterKnife.bind call reaches this after setContentView. Each lookup is required, so an absent
 * id or a wrong view type fails construction.
 */
package com.quarotec.androidp2pclientwithlt;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarotec.androidp2pclientwithlt.ext.RegexpEditText;
import com.hbb20.CountryCodePicker;

import deadline.statebutton.StateButton;

public class LTRegisterTypeSelectActivity_ViewBinding implements Unbinder {
  private LTRegisterTypeSelectActivity target;

  public LTRegisterTypeSelectActivity_ViewBinding(LTRegisterTypeSelectActivity target) {
    // Searches from the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public LTRegisterTypeSelectActivity_ViewBinding(LTRegisterTypeSelectActivity target,
      View source) {
    this.target = target;

    // Several field names drop the id's "id_" prefix, so renaming a layout id must be mirrored
    // here.
    target.toolbar_normal = Utils.findRequiredViewAsType(source, R.id.id_toolbar_normal, "field 'toolbar_normal'", RelativeLayout.class);
    target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
    target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
    target.country_code_picker = Utils.findRequiredViewAsType(source, R.id.id_country_code_picker, "field 'country_code_picker'", CountryCodePicker.class);
    target.et_phone_or_mail = Utils.findRequiredViewAsType(source, R.id.id_et_phone_or_mail, "field 'et_phone_or_mail'", RegexpEditText.class);
    target.btn_next = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btn_next'", StateButton.class);
  }

  @Override
  public void unbind() {
    // Nulling target before the fields makes a repeated unbind throw instead of running again.
    LTRegisterTypeSelectActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar_normal = null;
    target.main_toolbar_iv_left = null;
    target.main_toolbar_iv_right = null;
    target.country_code_picker = null;
    target.et_phone_or_mail = null;
    target.btn_next = null;
  }
}
