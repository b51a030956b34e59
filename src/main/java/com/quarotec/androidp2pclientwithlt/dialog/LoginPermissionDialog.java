package com.quarotec.androidp2pclientwithlt.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.quarotec.androidp2pclientwithlt.R;

/**
 * Explains, before the system asks, why the app wants storage access. The OK button closes it and
 * calls the listener (which then asks for the permission); cancel just closes it.
 */
public class LoginPermissionDialog extends Dialog {
    private OnCertainButtonClickListener mListener;

    public LoginPermissionDialog(Context context) {
        super(context);
    }

    public void setOnCertainButtonClickListener(OnCertainButtonClickListener l) {
        mListener = l;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_login_permission);

        findViewById(R.id.tv_permission_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.onCertainButtonClick();
                }
            }
        });
        findViewById(R.id.tv_permission_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface OnCertainButtonClickListener {
        void onCertainButtonClick();
    }
}
