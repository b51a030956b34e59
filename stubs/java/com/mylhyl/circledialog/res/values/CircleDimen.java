/* Stand-in for CircleDialog's CircleDimen (com.mylhyl.circledialog, not served): the dialog corner radius. */
package com.mylhyl.circledialog.res.values;

public class CircleDimen {
    /** Corner radius of the dialog body, in px. */
    public static final int DIALOG_RADIUS = 30;
}
