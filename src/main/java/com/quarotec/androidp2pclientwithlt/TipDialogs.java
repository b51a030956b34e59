package com.quarotec.androidp2pclientwithlt;

import android.content.Context;
import android.content.DialogInterface;

import com.kongzue.dialog.v2.MessageDialog;
import com.kongzue.dialog.v2.SelectDialog;

/**
 * The app's two standard dialogs: an information message with one OK button, and a question with
 * an OK and a cancel button. Each button closes the dialog; a listener, when given, is called too.
 */
public class TipDialogs {

    public static MessageDialog showNormalInfoDialog(Context ctx, String title, String msg) {
        return showNormalInfoDialog(ctx, title, msg, null);
    }

    public static MessageDialog showNormalInfoDialog(Context ctx, String title, String msg, DialogInterface.OnClickListener onOk) {
        return MessageDialog.show(ctx, title, msg, ctx.getString(R.string.ok), onOk);
    }

    public static SelectDialog showQuestionDialog(Context ctx, String title, String msg, String okText,
                                                  DialogInterface.OnClickListener onOk, String cancelText) {
        return showQuestionDialog(ctx, title, msg, okText, onOk, cancelText, null);
    }

    public static SelectDialog showQuestionDialog(Context ctx, String title, String msg, String okText,
                                                  DialogInterface.OnClickListener onOk, String cancelText,
                                                  DialogInterface.OnClickListener onCancel) {
        return SelectDialog.show(ctx, title, msg, okText, onOk, cancelText, onCancel);
    }
}
