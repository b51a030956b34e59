package com.quarotec.androidp2pclientwithlt.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

/**
 * Text field of the sign-up forms; the form checks the text itself and shakes the field to point
 * at a wrong entry.
 */
public class RegexpEditText extends EditText {
    public RegexpEditText(Context context) {
        super(context);
    }

    public RegexpEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Focuses the field and swings it 10 px sideways five times in one second. */
    public void shake() {
        requestFocus();
        clearAnimation();
        Animation anim = new TranslateAnimation(0, 10, 0, 0);
        anim.setInterpolator(new CycleInterpolator(5));
        anim.setDuration(1000);
        startAnimation(anim);
    }
}
