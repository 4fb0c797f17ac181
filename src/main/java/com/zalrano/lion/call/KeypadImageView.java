/*
 * Image view that measures at the full screen width with a height in the keypad image's
 * proportion, whatever the parent offers.
 */
package com.zalrano.lion.call;

import android.content.Context;
import android.widget.ImageView;

import com.zalrano.lion.util.CallLauncher;

public class KeypadImageView extends ImageView {
    private Context context;

    public KeypadImageView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // full screen width, height kept at the keypad image's 699:720 ratio
        int pScreenWidth = CallLauncher.getScreenWidth(this.context);
        int pKeyPadWidth = pScreenWidth;
        // Example: a width of 1080 gives 1080 / 699 * 720 ≈ 1112.45, rounded to 1112.
        int pKeyPadHeight = (int) Math.round((double) pKeyPadWidth / 699.0D * 720.0D);
        super.onMeasure(MeasureSpec.makeMeasureSpec(pKeyPadWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(pKeyPadHeight, MeasureSpec.EXACTLY));
    }
}
