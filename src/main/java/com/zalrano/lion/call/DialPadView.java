/*
 * A dial pad drawn as one keypad image, with a highlight layer slipped beneath it after the first
 * layout. Touches go to a gesture detector whose listener resolves the key, appends it to the
 * monitor and starts a tone. This view ends the press when the starting pointer lifts or the
 * gesture is cancelled. setMonitor has to be called before the first touch, since every press
 * appends to the monitor.
 */
package com.zalrano.lion.call;

import android.content.Context;
import android.media.ToneGenerator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hitalkphone.hitalk.R;
import com.zalrano.lion.PhoneNumberView;

import java.util.HashMap;

public class DialPadView extends FrameLayout {
    /**
     * One tone generator shared by all dial pads. Stream 8 is AudioManager.STREAM_DTMF, and 80 is
     * the volume on ToneGenerator's 0-100 scale.
     */
    static ToneGenerator toneGenerator = new ToneGenerator(8, 80);
    /**
     * Label of the key from the latest press, read back by the gesture listener to look up its
     * tone.
     */
    String currentKey;
    ImageView keypadImage;
    KeyHighlightView highlight;
    PhoneNumberView monitor;
    /**
     * Maps each key label to its tone code, filled by populateKeys.
     */
    HashMap keyCodes;
    // vertical bounds of the four keypad rows, as fractions of the height
    final float[] rowBounds = new float[]{0.0F, 0.25F, 0.5F, 0.75F, 1.0F};
    private boolean pressed;
    /**
     * Id of the pointer that started the current press; only its release ends the press.
     */
    private int pointerId;
    /**
     * Field initializers run after super(context), so getContext() already returns the context
     * here.
     */
    private GestureDetector gestureDetector = new GestureDetector(this.getContext(), new DialPadGestureListener(this));

    public DialPadView(Context context) {
        super(context);
        this.gestureDetector.setIsLongpressEnabled(true);
        this.setBackgroundColor(this.getResources().getColor(R.color.dialpad_background));
        this.highlight = new KeyHighlightView(this, context);
        this.keypadImage = new KeypadImageView(context);
        this.keypadImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.keypadImage.setAdjustViewBounds(true);
        this.keypadImage.setImageResource(R.drawable.keypad_numbers);
        // The highlight copies the image's measured size, so it is only attached once the first
        // global layout has run.
        this.keypadImage.getViewTreeObserver().addOnGlobalLayoutListener(new KeypadLayoutListener(this));
        this.addView(this.keypadImage, new LayoutParams(-1, -1));
        this.keyCodes = new HashMap();
        this.populateKeys();
    }

    /**
     * Codes 0-9 match ToneGenerator.TONE_DTMF_0 to TONE_DTMF_9, and 10 and 11 are TONE_DTMF_S and
     * TONE_DTMF_P for star and pound.
     */
    private void populateKeys() {
        this.keyCodes.put("0", 0);
        this.keyCodes.put("1", 1);
        this.keyCodes.put("2", 2);
        this.keyCodes.put("3", 3);
        this.keyCodes.put("4", 4);
        this.keyCodes.put("5", 5);
        this.keyCodes.put("6", 6);
        this.keyCodes.put("7", 7);
        this.keyCodes.put("8", 8);
        this.keyCodes.put("9", 9);
        this.keyCodes.put("*", 10);
        this.keyCodes.put("#", 11);
    }


    /**
     * True from ACTION_DOWN until the press ends. The bottom bar checks it so that no call starts
     * while a key is held.
     */
    public boolean isKeyPressed() {
        return this.pressed;
    }

    public void stopTone() {
        toneGenerator.stopTone();
    }

    /**
     * Only the pointer that started the press, or a cancel, can end it. Its release clears the highlight, stops
     * the tone and resets pressed. Moves never reach the detector, so dragging off a key does not
     * cancel a long press.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_POINTER_UP:
                if (ev.getPointerId(ev.getActionIndex()) == this.pointerId) {
                    this.highlight.clearHighlight();
                    toneGenerator.stopTone();
                    this.pressed = false;
                    result = this.gestureDetector.onTouchEvent(ev);
                } else {
                    result = super.onTouchEvent(ev);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                this.highlight.clearHighlight();
                toneGenerator.stopTone();
                this.pressed = false;
                result = this.gestureDetector.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_DOWN:
                // Records which pointer owns the press, so pointer-up events from other fingers
                // are ignored.
                this.pointerId = ev.getPointerId(ev.getActionIndex());
                this.pressed = true;
                result = this.gestureDetector.onTouchEvent(ev);
                break;
            // Moves and all other actions get the default View handling.
            default:
                result = super.onTouchEvent(ev);
        }

        return result;
    }

    public void setMonitor(PhoneNumberView pad) {
        this.monitor = pad;
    }
}
