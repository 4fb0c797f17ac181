/*
 * Text span drawn underlined and fake-bold in the given color. When showDialogOnClick is set, a
 * tap opens SMSVerifyActivity's dialog 0; otherwise a tap does nothing.
 */
package com.zalrano.lion.prov;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

class DialogClickableSpan extends ClickableSpan {
    final SMSVerifyActivity activity;
    int color;
    boolean showDialogOnClick;

    public DialogClickableSpan(SMSVerifyActivity activity0, int i, boolean showDialog) {
        super();
        activity = activity0;
        color = i;
        showDialogOnClick = showDialog;
    }

    public void onClick(View view) {
        if (showDialogOnClick) {
            activity.showDialog(0);
        }
    }

    /**
     * Applied each time the span is drawn, so it overrides the text's normal color.
     */
    public void updateDrawState(TextPaint textpaint) {
        textpaint.setColor(color);
        textpaint.setUnderlineText(true);
        textpaint.setFakeBoldText(true);
    }

}
