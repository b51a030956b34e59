/*
 * Stand-in for ActionSheet (com.baoyz.actionsheet, not served by any registry). The code only
 * declares a listener of this type and never builds a sheet, so the fragment type and its
 * listener interface are all there is.
 */
package com.baoyz.actionsheet;

import androidx.fragment.app.Fragment;

public class ActionSheet extends Fragment {

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }
}
