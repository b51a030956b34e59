/*
 * Stand-in for StateButton (deadline.statebutton, not served by any registry): a Button whose
 * rounded background has one colour per state: normal, pressed and disabled. Layout attributes
 * normalBackgroundColor, pressedBackgroundColor, unableBackgroundColor and round (stubs/res);
 * without them the theme's accent colour is used.
 */
package deadline.statebutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

public class StateButton extends Button {

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray theme = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        int accent = theme.getColor(0, 0xFF2196F3);
        theme.recycle();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StateButton);
        int normal = a.getColor(R.styleable.StateButton_normalBackgroundColor, accent);
        float[] hsv = new float[3];
        Color.colorToHSV(normal, hsv);
        hsv[2] *= 0.8f;
        int pressed = a.getColor(R.styleable.StateButton_pressedBackgroundColor, Color.HSVToColor(Color.alpha(normal), hsv));
        int unable = a.getColor(R.styleable.StateButton_unableBackgroundColor, 0xFFCCCCCC);
        float round = a.getDimension(R.styleable.StateButton_round, 4 * getResources().getDisplayMetrics().density);
        a.recycle();

        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{-android.R.attr.state_enabled}, shape(unable, round));
        background.addState(new int[]{android.R.attr.state_pressed}, shape(pressed, round));
        background.addState(new int[0], shape(normal, round));
        setBackground(background);
    }

    private static GradientDrawable shape(int color, float round) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(round);
        return d;
    }
}
