/*
 * Connects LTModifyDevicePwdActivity's annotated fields to the views in its layout and later
 * clears them.
 */
package com.quarotec.androidp2pclientwithlt;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import deadline.statebutton.StateButton;

public class LTModifyDevicePwdActivity_ViewBinding implements Unbinder {
    private LTModifyDevicePwdActivity target;

    public LTModifyDevicePwdActivity_ViewBinding(LTModifyDevicePwdActivity target) {
        // When no source view is given, views are looked up from the window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    public LTModifyDevicePwdActivity_ViewBinding(LTModifyDevicePwdActivity target, View source) {
        this.target = target;
        // Each lookup finds the view by id and casts it to the field's type. The description
        // string names the field for the error raised when the view is missing.
        target.toolbar_normal = Utils.findRequiredViewAsType(source, R.id.id_toolbar_normal, "field 'toolbar_normal'", RelativeLayout.class);
        target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
        target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
        target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);

        target.container = Utils.findRequiredViewAsType(source, R.id.id_container, "field 'container'", LinearLayout.class);
        target.btn_ok = Utils.findRequiredViewAsType(source, R.id.btn_ok, "field 'btn_ok'", StateButton.class);

    }

    @Override
    public void unbind() {
        LTModifyDevicePwdActivity target = this.target;
        // Unbinding twice throws, because the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar_normal = null;
        target.main_toolbar_iv_left = null;
        target.main_toolbar_iv_right = null;
        target.toolbar_title = null;
        target.container = null;
        target.btn_ok = null;
    }
}
