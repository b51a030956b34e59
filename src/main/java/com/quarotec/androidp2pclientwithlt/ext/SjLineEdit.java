/*
 * Builds a composite input row from R.layout.layout_sjlineedit: a left label or icon, an EditText,
 * an optional right icon and a bottom line, all inside this RelativeLayout. One of the four init
 * methods must be called first, because only initView fills the child view fields; every other
 * setter and getter uses them and would throw a NullPointerException before that. Setters return
 * this, so calls can be chained after the init call. In password mode the right icon works as a
 * toggle through onClick, which switches between masked and visible input using the icon ids the
 * init call stored.
 */
package com.quarotec.androidp2pclientwithlt.ext;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarotec.androidp2pclientwithlt.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SjLineEdit extends RelativeLayout implements View.OnClickListener {
    RelativeLayout mRootView;
    ImageView left_icon;
    TextView left_tv;
    EditText et_text_content;
    ImageView right_icon;
    TextView bottom_line;

    /**
     * Resource ids kept from the init calls and setRightIcon; -1 means none was given.
     */
    int mResLeft = -1;
    int mResHidePwdIcon = -1;
    int mResShowPwdIcon = -1;
    /**
     * mIsInPwdMode lets the right-icon toggle in onClick run at all, and mIsPasswordShow holds the
     * current visibility; the password init methods set it to false, so the first tap reveals the
     * text.
     */
    boolean mIsInPwdMode = false;
    boolean mIsPasswordShow = true;
    /**
     * Text color read in initView before any setContenColor call, so resetContenColor can bring it
     * back.
     */
    int mContentDefaultColor = -1;

    /**
     * Neither constructor inflates the layout; that only happens inside the init methods.
     */
    public SjLineEdit(Context context) {
        super(context);
    }

    public SjLineEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Password variant with a string label on the left: it shows left_tv and the toggle icon,
     * starts masked, and registers this as the right icon's click listener. A bad resource id is
     * printed instead of thrown, and the ids are still stored afterwards.
     */
    public SjLineEdit initPasswordInput(int resLeft, int resHidePwdIcon, int resShowPwdIcon){
        initView();

        mIsInPwdMode = true;
        left_tv.setVisibility(View.VISIBLE);
        right_icon.setVisibility(View.VISIBLE);
        mIsPasswordShow = false;

        try {
            left_tv.setText(resLeft);
            right_icon.setImageResource(resShowPwdIcon);
            right_icon.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Text class plus the password variation masks the characters; onClick later swaps the
        // variation.
        et_text_content.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        mResLeft = resLeft;
        mResHidePwdIcon = resHidePwdIcon;
        mResShowPwdIcon = resShowPwdIcon;

        return this;
    }

    /**
     * Same as initPasswordInput, except that resLeft is an image drawn in left_icon rather than a
     * string in left_tv.
     */
    public SjLineEdit initPasswordInput1(int resLeft, int resHidePwdIcon, int resShowPwdIcon){
        initView();

        mIsInPwdMode = true;
        left_icon.setVisibility(View.VISIBLE);
        right_icon.setVisibility(View.VISIBLE);
        mIsPasswordShow = false;

        try {
            left_icon.setImageResource(resLeft);
            right_icon.setImageResource(resShowPwdIcon);
            right_icon.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        et_text_content.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        mResLeft = resLeft;
        mResHidePwdIcon = resHidePwdIcon;
        mResShowPwdIcon = resShowPwdIcon;

        return this;
    }

    /**
     * Plain text variant with a string label on the left. It shows no right icon and leaves
     * mIsInPwdMode false, so taps on the right icon do nothing.
     */
    public SjLineEdit initTextInput(int resLeft){
        initView();

        left_tv.setVisibility(View.VISIBLE);

        try {
            left_tv.setText(resLeft);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mResLeft = resLeft;

        return this;
    }

    /**
     * Plain text variant with an image on the left instead of a string.
     */
    public SjLineEdit initTextInput1(int resLeft){
        initView();

        left_icon.setVisibility(View.VISIBLE);

        try {
            left_icon.setImageResource(resLeft);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mResLeft = resLeft;

        return this;
    }

    /**
     * A colorHint of -1 keeps the layout's hint color; any other value is applied as a color int.
     */
    public SjLineEdit setContentHint(int resContentHint, int colorHint) {
        try {
            et_text_content.setHint(resContentHint);
            if(colorHint != -1) et_text_content.setHintTextColor(colorHint);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    /**
     * With editable false, the text stays visible but the field can't take focus or show a cursor,
     * so it can't be typed into; true restores all three settings.
     */
    public SjLineEdit setContentEditable(boolean editable) {
        if(!editable){
            et_text_content.setFocusable(false);
            et_text_content.setFocusableInTouchMode(false);
            et_text_content.setCursorVisible(false);
        }else{
            et_text_content.setFocusable(true);
            et_text_content.setFocusableInTouchMode(true);
            et_text_content.setCursorVisible(true);
        }

        return this;
    }

    public SjLineEdit setContent(String content){
        et_text_content.setText(content);
        // Puts the cursor after the last character, so typing continues at the end.
        et_text_content.setSelection(et_text_content.getText().length());
        return this;
    }

    public SjLineEdit setContenColor(int color){
        et_text_content.setTextColor(color);
        return this;
    }

    public SjLineEdit resetContenColor(){
        et_text_content.setTextColor(mContentDefaultColor);
        return this;
    }

    public SjLineEdit setMaxInputLen(int maxLen){
        // Replaces all existing filters with a single length limit, so any filter set earlier is
        // dropped.
        et_text_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
        return this;
    }

    public TextView getLeftTextView(){
        return left_tv;
    }

    public ImageView getRightIconView(){
        return right_icon;
    }

    public TextView getInputEdit(){
        return et_text_content;
    }

    /**
     * Stores the same id as both the hide icon and the show icon, so in password mode a toggle tap
     * keeps the same picture.
     */
    public SjLineEdit setRightIcon(int resHidePwdIcon){
        try {
            mResHidePwdIcon = resHidePwdIcon;
            mResShowPwdIcon = resHidePwdIcon;
            right_icon.setVisibility(View.VISIBLE);
            right_icon.setImageResource(mResHidePwdIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    public SjLineEdit setMargins(int left, int top, int right, int bottom){
        // Copies the root layout's current params into RelativeLayout params before setting the
        // margins, so its width and height are kept.
        RelativeLayout.LayoutParams lp = new LayoutParams(mRootView.getLayoutParams());
        lp.setMargins(left, top, right, bottom);
        mRootView.setLayoutParams(lp);
        return this;
    }

    public String getInputString(){
        return et_text_content.getText().toString();
    }

    public SjLineEdit setBottomLineColor(int color){
        bottom_line.setBackgroundColor(color);
        return this;
    }

    /**
     * Takes focus and attaches a new shake animation, clearing any earlier one first.
     */
    public void shake() {
        this.requestFocus();
        this.clearAnimation();
        final Animation shakeAnim = shakeAnimation(5);
        this.setAnimation(shakeAnim);
    }

    /**
     * Returns true only when the whole content matches, because Matcher.matches needs a full
     * match. For example, \d{4} accepts 1234 but rejects 12345. An invalid regex is caught and
     * gives false.
     */
    public boolean validate(String regex) {
        boolean isValid = false;
        try {
            String content = et_text_content.getText().toString();
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(content);
            isValid = matcher.matches();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isValid;
    }

    /**
     * CycleInterpolator maps progress to a sine, so the 0-to-10 translation swings between 10
     * pixels right and 10 pixels left. With 5 cycles over 1000 ms, each cycle takes 200 ms.
     */
    private static Animation shakeAnimation(int cycles) {
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(cycles));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

    private SjLineEdit initView(){
        // Inflating with attachToRoot true adds the layout's children directly to this view before
        // the finds below.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_sjlineedit, this, true);

        mRootView = findViewById(R.id.root_layout);
        left_icon = findViewById(R.id.left_icon);
        left_tv = findViewById(R.id.left_tv);
        et_text_content = findViewById(R.id.et_text_content);
        right_icon = findViewById(R.id.right_icon);
        bottom_line = findViewById(R.id.bottom_line);

        mContentDefaultColor = et_text_content.getCurrentTextColor();

        // Tapping the left label moves focus to the edit field and asks the input method to show
        // the keyboard.
        left_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                et_text_content.requestFocusFromTouch();
                try {
                    InputMethodManager imm = (InputMethodManager) et_text_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(et_text_content, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return this;
    }

    @Override
    public void onClick(View view) {
        // Only the right icon is handled, and only in password mode.
        if(view.getId() == R.id.right_icon) {
            if(!mIsInPwdMode) return;

            // The assignment flips mIsPasswordShow and then tests the new value. Going from false
            // to true shows the hide icon and plain text; going from true to false shows the show
            // icon and masks the text again.
            if(mIsPasswordShow = !mIsPasswordShow) {
                right_icon.setImageResource(mResHidePwdIcon);
                et_text_content.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
            else {
                right_icon.setImageResource(mResShowPwdIcon);
                et_text_content.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            }

            // Puts the cursor back at the end of the text after the input type changes.
            et_text_content.setSelection(et_text_content.length());
        }
    }
}
