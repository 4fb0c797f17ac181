/*
 * Fills one cell of the dial pad's 4x3 grid with the highlight colour, or draws nothing once
 * cleared. Rows use the dial pad's rowBounds and columns are equal thirds, so the cell lines up
 * with the keypad image, whose measured size this view copies.
 */
package com.zalrano.lion.call;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.hitalkphone.hitalk.R;

class KeyHighlightView extends View {
    final DialPadView keypad;
    private boolean highlighted;
    private int row;
    private int column;
    private Paint paint = new Paint();

    public KeyHighlightView(DialPadView keypad, Context context) {
        super(context);
        this.keypad = keypad;
        this.paint.setColor(this.getResources().getColor(R.color.dialpad_button_bg_highlight));
    }

    public void clearHighlight() {
        this.highlighted = false;
        this.invalidate();
    }

    public void highlight(int row, int column) {
        this.highlighted = true;
        this.row = row;
        this.column = column;
        this.invalidate();
    }

    /**
     * Example: row 2, column 3 on a 300x400 view fills x 200-300 and y 100-200.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.highlighted) {
            float width = (float) this.getWidth();
            float height = (float) this.getHeight();
            canvas.drawRect((float) (this.column - 1) * width / 3.0F, this.keypad.rowBounds[this.row - 1] * height, (float) this.column * width / 3.0F, this.keypad.rowBounds[this.row] * height, this.paint);
        }

    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, and the keypad image must already be measured for the
        // size to be right.
        this.setMeasuredDimension(this.keypad.keypadImage.getMeasuredWidth(), this.keypad.keypadImage.getMeasuredHeight());
    }
}
