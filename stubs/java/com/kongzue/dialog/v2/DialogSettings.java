/*
 * Stand-in for kongzue DialogV2 (com.kongzue.dialog.v2, not served by any registry; this package
 * holds DialogSettings, BottomMenu, InputDialog, MessageDialog, NotificationMsg and SelectDialog):
 * the settings all its dialogs read. The dialogs are platform alert dialogs in one style.
 */
package com.kongzue.dialog.v2;

import android.app.AlertDialog;
import android.content.Context;
import android.util.TypedValue;
import android.widget.Button;

public class DialogSettings {

    /** Style family: 0 material, 1 kongzue, 2 iOS. This stand-in draws the platform style for all. */
    public static int type = 0;
    /** 0 light dialogs, 1 dark dialogs. */
    public static int tip_theme = 0;
    /** Blurred backdrop; this stand-in dims instead. */
    public static boolean use_blur = false;
    /** Text size of dialog buttons in sp; 0 keeps the platform size. */
    public static int dialog_button_text_size = 0;
    /** Text size of BottomMenu items in sp; 0 keeps 16 sp. */
    public static int dialog_menu_text_size = 0;

    static AlertDialog.Builder builder(Context context) {
        return new AlertDialog.Builder(context, tip_theme == 1
                ? android.R.style.Theme_DeviceDefault_Dialog_Alert
                : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
    }

    /** Applies the button text size to a shown dialog. */
    static void styleButtons(AlertDialog dialog) {
        if (dialog_button_text_size <= 0) return;
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            Button button = dialog.getButton(which);
            if (button != null) button.setTextSize(TypedValue.COMPLEX_UNIT_SP, dialog_button_text_size);
        }
    }
}
