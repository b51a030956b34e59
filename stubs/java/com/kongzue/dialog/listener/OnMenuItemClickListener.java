/* Stand-in for kongzue DialogV2's listener (com.kongzue.dialog.listener, not served): the chosen BottomMenu item. */
package com.kongzue.dialog.listener;

public interface OnMenuItemClickListener {
    void onClick(String text, int index);
}
