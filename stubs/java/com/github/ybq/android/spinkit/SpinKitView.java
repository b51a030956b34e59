/*
 * Stand-in for SpinKit's SpinKitView (com.github.ybq.android.spinkit, not served by any
 * registry): an indeterminate ProgressBar that spins a FadingCircle in the colour of the layout
 * attribute SpinKit_Color (white when unset).
 */
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.github.ybq.android.spinkit.style.FadingCircle;

public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpinKitView);
        FadingCircle sprite = new FadingCircle();
        sprite.setColor(a.getColor(R.styleable.SpinKitView_SpinKit_Color, 0xFFFFFFFF));
        a.recycle();
        setIndeterminate(true);
        setIndeterminateDrawable(sprite);
    }
}
