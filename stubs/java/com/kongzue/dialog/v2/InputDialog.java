/*
 * Stand-in for kongzue DialogV2's InputDialog (not served): a title, a message, a text field, OK
 * and cancel. OK hands the dialog and the typed text to the listener, which dismisses the dialog
 * when it accepts the text. setCustomView puts the caller's view in place of the text field.
 */
package com.kongzue.dialog.v2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.kongzue.dialog.listener.InputDialogOkButtonClickListener;

public class InputDialog {

    private final AlertDialog dialog;
    private final FrameLayout body;

    private InputDialog(AlertDialog dialog, FrameLayout body) {
        this.dialog = dialog;
        this.body = body;
    }

    public static InputDialog show(Context context, String title, String message, String okText,
                                   InputDialogOkButtonClickListener onOk, String cancelText) {
        return show(context, title, message, okText, onOk, cancelText, null);
    }

    public static InputDialog show(Context context, String title, String message, String okText,
                                   InputDialogOkButtonClickListener onOk, String cancelText,
                                   DialogInterface.OnClickListener onCancel) {
        EditText input = new EditText(context);
        input.setSingleLine();
        FrameLayout body = new FrameLayout(context);
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        body.setPadding(pad, 0, pad, 0);
        body.addView(input);
        AlertDialog.Builder builder = DialogSettings.builder(context).setTitle(title).setView(body)
                .setPositiveButton(okText, null).setNegativeButton(cancelText, onCancel);
        if (!TextUtils.isEmpty(message)) builder.setMessage(message);
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (onOk != null) onOk.onClick(dialog, input.getText().toString());
            else dialog.dismiss();
        });
        DialogSettings.styleButtons(dialog);
        return new InputDialog(dialog, body);
    }

    public InputDialog setCustomView(View view) {
        body.removeAllViews();
        body.addView(view);
        return this;
    }

    public InputDialog setPositiveWarnColor(int color) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
        return this;
    }
}
