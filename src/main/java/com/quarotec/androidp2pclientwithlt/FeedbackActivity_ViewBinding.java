/*
 * Finds each annotated view by its ID under a root view and assigns it to the matching
 * FeedbackActivity field; unbind clears those fields again. The one-argument constructor searches
 * the window's decor view, so it only works after setContentView has been called.
 */
package com.quarotec.androidp2pclientwithlt;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import deadline.statebutton.StateButton;

public class FeedbackActivity_ViewBinding implements Unbinder {
    private FeedbackActivity target;

    public FeedbackActivity_ViewBinding(FeedbackActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * findRequiredViewAsType throws if an ID is missing or has the wrong view type. The
     * description string names the field in that error.
     */
    public FeedbackActivity_ViewBinding(FeedbackActivity target, View source) {
        this.target = target;

        target.toolbar_normal = Utils.findRequiredViewAsType(source, R.id.id_toolbar_normal, "field 'toolbar_normal'", RelativeLayout.class);
        target.main_toolbar_iv_left = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_left, "field 'main_toolbar_iv_left'", Button.class);
        target.main_toolbar_iv_right = Utils.findRequiredViewAsType(source, R.id.main_toolbar_iv_right, "field 'main_toolbar_iv_right'", Button.class);
        target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);

        target.et_input_content = Utils.findRequiredViewAsType(source, R.id.et_input_content, "field 'et_input_content'", EditText.class);
        target.btn_submit_feedback = Utils.findRequiredViewAsType(source, R.id.btn_submit_feedback, "field 'btn_submit_feedback'", StateButton.class);
    }

    /**
     * A second call to unbind throws because target is already null. Clearing the fields means the
     * activity no longer holds references to its views.
     */
    @Override
    public void unbind() {
        FeedbackActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.toolbar_normal = null;
        target.main_toolbar_iv_left = null;
        target.main_toolbar_iv_right = null;
        target.toolbar_title = null;

        target.et_input_content = null;
        target.btn_submit_feedback = null;
    }
}
