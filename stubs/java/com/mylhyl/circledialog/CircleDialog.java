/*
 * Stand-in for CircleDialog (com.mylhyl.circledialog, not served by any registry): its Builder
 * makes a DialogFragment that shows a body layout, lets the caller dress the inflated body view,
 * and sizes the window to a share of the screen width, with or without dimming behind it.
 */
package com.mylhyl.circledialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

public final class CircleDialog {

    public interface OnCreateBodyViewListener {
        void onCreateBodyView(View view);
    }

    public static class Builder {
        private final Bundle args = new Bundle();
        private OnCreateBodyViewListener listener;

        public Builder setDimEnable(boolean dim) {
            args.putBoolean("dim", dim);
            return this;
        }

        /** Share of the screen width, e.g. 0.8f. */
        public Builder setWidth(float widthRatio) {
            args.putFloat("width", widthRatio);
            return this;
        }

        public Builder setBodyView(int layoutRes, OnCreateBodyViewListener listener) {
            args.putInt("layout", layoutRes);
            this.listener = listener;
            return this;
        }

        public DialogFragment create() {
            BodyDialog dialog = new BodyDialog();
            dialog.setArguments(args);
            dialog.listener = listener;
            return dialog;
        }
    }

    public static class BodyDialog extends DialogFragment {
        OnCreateBodyViewListener listener;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            return dialog;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View body = inflater.inflate(requireArguments().getInt("layout"), container, false);
            if (listener != null) listener.onCreateBodyView(body);
            return body;
        }

        @Override
        public void onStart() {
            super.onStart();
            Window window = getDialog().getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            float ratio = requireArguments().getFloat("width", 0.9f);
            window.setLayout((int) (getResources().getDisplayMetrics().widthPixels * ratio), ViewGroup.LayoutParams.WRAP_CONTENT);
            if (!requireArguments().getBoolean("dim", true)) window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }
}
