/*
 * Builds a pan, tilt and zoom control panel whose buttons report actions to an OnPTZCtrlListener.
 * A press starts a worker thread. If the finger lifts within 400 ms, the worker sends one step and
 * a stop 500 ms later. If the button is held longer, it repeats the action every 400 ms until
 * release and then sends stop. The workers read lastPtzDirection and are ended by interrupts from
 * the touch handler, so the listener runs off the UI thread while text changes are posted back to
 * it. A preset popup sends set or call requests for slots 1 to 8, and init must run first because
 * it inflates the layout and wires every listener.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PTZCtrlView extends RelativeLayout implements View.OnTouchListener, View.OnClickListener {

    private static final String TAG = "PTZCtrlView";

    ImageView btn_left;
    ImageView btn_right;
    ImageView btn_top;
    ImageView btn_bottom;
    ImageView btn_zoom_in;
    ImageView btn_zoom_out;
    TextView ptz_tip_view;

    LinearLayout ll_preset;

    OnPTZCtrlListener mListener;

    /**
     * Action codes passed as the first argument of onPTZAction and stored as button tags; only
     * PTZ_STOP is zero, which lets the workers treat any positive lastPtzDirection as a movement.
     */
    public static final int PTZ_STOP = 0x0;
    public static final int PTZ_LEFT = 0x1;
    public static final int PTZ_RIGHT = 0x2;
    public static final int PTZ_TOP = 0x3;
    public static final int PTZ_BOTTOM = 0x4;
    public static final int PTZ_ZOOM_IN = 0x0B;
    public static final int PTZ_ZOOM_OUT = 0x0C;

    /**
     * Preset actions carry the slot number, 1 to 8, as the second onPTZAction argument; movement
     * and stop actions send 0 there.
     */
    public static final int PTZ_PRESET_SET = 0x14;
    public static final int PTZ_PRESET_CALL = 0x15;

    interface OnPTZCtrlListener {
        void onPTZAction(int action, int param);
    }

    public PTZCtrlView(Context context) {
        super(context);
    }

    public PTZCtrlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Action of the most recently pressed button, read by the worker threads; -1 before any press.
     */
    private int lastPtzDirection = -1;

    /**
     * Press timer and repeat loop thread, and the thread that sends stop after a short press; each
     * is ended early by interrupting it.
     */
    Thread delayActionThread = null;
    Thread delayStopThread = null;

    boolean mIsPresetSupport = false;
    boolean mIsPanUpDownSupport = true;

    /**
     * Inflates the layout into this view, tags each button with its action code and attaches this
     * as its touch listener, returning this for chaining. Without pan up/down the top and bottom
     * buttons are disabled and hidden but keep their space, while without zoom the zoom buttons
     * are removed from the layout.
     */
    public PTZCtrlView init(OnPTZCtrlListener listener, boolean supportZoom, boolean isPresetSupport, boolean isPanUpDownSupport) {
        LayoutInflater.from(getContext()).inflate(R.layout.ptzctrl_view, this, true);

        ptz_tip_view = (TextView) findViewById(R.id.ptz_tip_view);
        btn_left = (ImageView) findViewById(R.id.btn_left);
        btn_top = (ImageView) findViewById(R.id.btn_top);
        btn_right = (ImageView) findViewById(R.id.btn_right);
        btn_bottom = (ImageView) findViewById(R.id.btn_bottom);
        btn_zoom_in = (ImageView) findViewById(R.id.btn_zoom_in);
        btn_zoom_out = (ImageView) findViewById(R.id.btn_zoom_out);
        ll_preset = (LinearLayout) findViewById(R.id.ll_preset);

        mListener = listener;

        mIsPresetSupport = isPresetSupport;
        mIsPanUpDownSupport = isPanUpDownSupport;

        btn_left.setTag(PTZ_LEFT);
        btn_right.setTag(PTZ_RIGHT);
        btn_top.setTag(PTZ_TOP);
        btn_bottom.setTag(PTZ_BOTTOM);
        btn_zoom_in.setTag(PTZ_ZOOM_IN);
        btn_zoom_out.setTag(PTZ_ZOOM_OUT);

        ll_preset.setVisibility(isPresetSupport ? VISIBLE:GONE);

        if (!mIsPanUpDownSupport){
            btn_top.setEnabled(false);
            btn_top.setVisibility(INVISIBLE);

            btn_bottom.setEnabled(false);
            btn_bottom.setVisibility(INVISIBLE);
        }

        if (supportZoom == false) {
            btn_zoom_in.setVisibility(GONE);
            btn_zoom_out.setVisibility(GONE);
        }

        btn_left.setOnTouchListener(this);
        btn_top.setOnTouchListener(this);
        btn_right.setOnTouchListener(this);
        btn_bottom.setOnTouchListener(this);
        btn_zoom_in.setOnTouchListener(this);
        btn_zoom_out.setOnTouchListener(this);

        ll_preset.setOnClickListener(this);

        return this;
    }

    /**
     * Clears the tip and interrupts a pending stop thread; that thread then sends PTZ_STOP at once
     * instead of after its 500 ms wait.
     */
    public void stop() {
        ptz_tip_view.setText("");
        try {

            if (delayStopThread != null) {
                delayStopThread.interrupt();
            }

            delayStopThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The first sleep decides click versus long press: an interrupt before 400 ms, which comes
     * from the button's release, counts as a click.
     */
    private Runnable delayActionRunnalbe = new Runnable() {
        @Override
        public void run() {

            try {
                Thread.sleep(400);
            } catch (Exception e) {
                e.printStackTrace();

                //released before the long-press delay: send a single step, then stop shortly after
                if (lastPtzDirection > 0) {
                    Log.d(TAG, "click happen.");
                    mListener.onPTZAction(lastPtzDirection, 0);

                    delayStopThread = new Thread(delayStopRunnable);
                    delayStopThread.start();

                }
                return;
            }

            //handle long click event
            Log.d(TAG, "long click happen.");

            // Caps the repeat loop at 100 sends, about 40 seconds at 400 ms each, after which stop
            // is sent even if the finger is still down.
            int maxCount = 100;

            while (maxCount-- > 0) {

                if (lastPtzDirection > 0) {
                    mListener.onPTZAction(lastPtzDirection, 0);

                }

                try {
                    Thread.sleep(400);
                } catch (Exception e) {
                    // An interrupt during a repeat sleep means the button was released, so the
                    // loop ends and falls through to the stop.
                    break;
                }

            }

            mListener.onPTZAction(PTZ_STOP, 0);

            // View text may only be changed on the UI thread, so clearing the tip is posted from
            // this worker.
            post(new Runnable() {
                @Override
                public void run() {
                    ptz_tip_view.setText("");
                }
            });

        }
    };

    private Runnable delayStopRunnable = new Runnable() {
        @Override
        public void run() {

            try {
                Thread.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
                // Interrupted through stop() by a new press: the stop is sent immediately and the
                // tip is left for the new press to set.
                mListener.onPTZAction(PTZ_STOP, 0);
                return;
            }

            mListener.onPTZAction(PTZ_STOP, 0);

            post(new Runnable() {
                @Override
                public void run() {
                    ptz_tip_view.setText("");
                }
            });
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // The tag set in init identifies which action this button stands for.
        final int tag = (int) v.getTag();
        final ImageView btn = (ImageView) v;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new press first ends any running press thread and pending stop, then starts a
                // fresh timer for this button.
                if (delayActionThread != null) {
                    delayActionThread.interrupt();
                }
                this.stop();

                lastPtzDirection = tag;

                delayActionThread = new Thread(delayActionRunnalbe);
                delayActionThread.start();

                if (tag == PTZ_ZOOM_IN) {
                    btn.setImageResource(R.drawable.zoom_in_pressed);
                    ptz_tip_view.setText(R.string.zoom_in);
                } else if (tag == PTZ_ZOOM_OUT) {
                    btn.setImageResource(R.drawable.zoom_out_pressed);
                    ptz_tip_view.setText(R.string.zoom_out);
                } else {
                    // All four direction buttons share the same pressed image; only the tip text
                    // differs.
                    btn.setImageResource(R.drawable.ptz_top_pressed);

                    switch (tag) {
                        case PTZ_LEFT:
                            ptz_tip_view.setText(R.string.left);
                            break;
                        case PTZ_RIGHT:
                            ptz_tip_view.setText(R.string.right);
                            break;
                        case PTZ_TOP:
                            ptz_tip_view.setText(R.string.top);
                            break;
                        case PTZ_BOTTOM:
                            ptz_tip_view.setText(R.string.bottom);
                            break;
                    }
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                if (tag == PTZ_ZOOM_IN) {
                    btn.setImageResource(R.drawable.zoom_in);
                } else if (tag == PTZ_ZOOM_OUT) {
                    btn.setImageResource(R.drawable.zoom_out);
                } else {
                    btn.setImageResource(R.drawable.ptz_top);
                }

                try {
                    // Interrupting the press thread on release makes it either send a single step
                    // for a short press or leave its repeat loop and send stop for a long press.
                    if (delayActionThread != null) {
                        delayActionThread.interrupt();
                    }

                    delayActionThread = null;
                } catch (Exception e) {
                }

                break;
        }

        // Returning true consumes the press so this listener also receives the matching release.
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_preset){

            final PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
            Menu menu = popupMenu.getMenu();
            final SubMenu preset_set_menu = menu.addSubMenu(R.string.set_preset);
            final SubMenu preset_call_menu = menu.addSubMenu(R.string.call_preset);

            // Item ids 1 to 8 are the preset slots, and the group id tells the handler which
            // submenu was used, 0 for set and 1 for call; choosing call then 3 sends
            // PTZ_PRESET_CALL with 3.
            for (int i = 1; i <= 8; i++) {
                preset_set_menu.add(0, i, 0, String.valueOf(i));
                preset_call_menu.add(1, i, 0, String.valueOf(i));
            }

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getGroupId() == 0){
                        mListener.onPTZAction(PTZ_PRESET_SET, item.getItemId());
                    }else if (item.getGroupId() == 1){
                        mListener.onPTZAction(PTZ_PRESET_CALL, item.getItemId());
                    }
                    return true;
                }
            });
            popupMenu.show();
        }

    }
}
