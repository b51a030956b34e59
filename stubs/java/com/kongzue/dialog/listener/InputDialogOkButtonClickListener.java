/* Stand-in for kongzue DialogV2's listener (com.kongzue.dialog.listener, not served): the OK of an InputDialog. */
package com.kongzue.dialog.listener;

import android.app.Dialog;

public interface InputDialogOkButtonClickListener {
    /** The dialog stays open until the listener dismisses it. */
    void onClick(Dialog dialog, String inputText);
}
