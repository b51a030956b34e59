/* Stand-in for kongzue DialogV2's MessageDialog (not served): a title, a message and one button. */
package com.kongzue.dialog.v2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MessageDialog {

    private final AlertDialog dialog;

    private MessageDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public static MessageDialog show(Context context, String title, String message, String okText,
                                     DialogInterface.OnClickListener onOk) {
        AlertDialog dialog = DialogSettings.builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(okText, onOk).create();
        dialog.show();
        DialogSettings.styleButtons(dialog);
        return new MessageDialog(dialog);
    }

    /** Whether Back or a tap outside closes the dialog. */
    public MessageDialog setCanCancel(boolean canCancel) {
        dialog.setCancelable(canCancel);
        return this;
    }
}
