/* Stand-in for kongzue DialogV2's SelectDialog (not served): a title, a message, OK and cancel buttons. */
package com.kongzue.dialog.v2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class SelectDialog {

    private final AlertDialog dialog;

    private SelectDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public static SelectDialog show(Context context, String title, String message,
                                    String okText, DialogInterface.OnClickListener onOk,
                                    String cancelText, DialogInterface.OnClickListener onCancel) {
        AlertDialog dialog = DialogSettings.builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(okText, onOk).setNegativeButton(cancelText, onCancel).create();
        dialog.show();
        DialogSettings.styleButtons(dialog);
        return new SelectDialog(dialog);
    }

    /** Colours the OK button, e.g. red for a destructive choice. */
    public SelectDialog setPositiveWarnColor(int color) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
        return this;
    }

    public SelectDialog setCanCancel(boolean canCancel) {
        dialog.setCancelable(canCancel);
        return this;
    }
}
