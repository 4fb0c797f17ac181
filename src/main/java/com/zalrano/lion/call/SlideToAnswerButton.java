/*
 * Full-size overlay on the incoming panel. It draws a knob in the centre and lets the user drag
 * it: releasing in the left middle strip hangs up the current session, and releasing in the right
 * middle strip accepts it and records the answer. A drag starts only from the centre box. While
 * dragging, the panel's decline and answer icons switch to highlighted images when the finger is
 * over their zone. dragging, dragX and dragY carry state between touch events and onDraw.
 */
package com.zalrano.lion.call;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.hitalkphone.hitalk.R;

class SlideToAnswerButton
  extends View
{
  boolean dragging;
  float dragX;
  float dragY;
  Bitmap knobBitmap;
  final IncomingPanel panel;
  Paint paint = new Paint();
  
  public SlideToAnswerButton(IncomingPanel paramIncomingPanel, Context paramContext)
  {
    super(paramContext);
    this.panel = paramIncomingPanel;
    Bitmap localBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.calling_incoming_control_button);
    // The knob is scaled to 100/480 of the display width, e.g. 100 px at 480 px wide and 150 px at
    // 720. The decoded original is recycled after scaling.
    this.knobBitmap = Bitmap.createScaledBitmap(localBitmap, (int)(100.0F * paramIncomingPanel.activity.displayWidth / 480.0F), (int)(100.0F * paramIncomingPanel.activity.displayWidth / 480.0F), true);
    localBitmap.recycle();
  }
  
  private boolean isInAnswerZone(float paramFloat1, float paramFloat2)
  {
    float f1 = getWidth();
    float f2 = getHeight();
    // Answer zone: x between 80% and 100% of the width, y between 40% and 60% of the height. E.g.
    // on a 480x800 view, x 400 and y 400 qualify (384 < 400 < 480, 320 < 400 < 480).
    return (0.8D * f1 < paramFloat1) && (paramFloat1 < f1) && (0.4D * f2 < paramFloat2) && (paramFloat2 < 0.6D * f2);
  }
  
  private boolean isInCenter(float paramFloat1, float paramFloat2)
  {
    float f1 = getWidth();
    float f2 = getHeight();
    // Centre box: x and y both between 40% and 60% of the view's size, e.g. 192 to 288 across a
    // 480 px width.
    return (0.4D * f1 < paramFloat1) && (paramFloat1 < 0.6D * f1) && (0.4D * f2 < paramFloat2) && (paramFloat2 < 0.6D * f2);
  }
  
  private boolean isInDeclineZone(float paramFloat1, float paramFloat2)
  {
    float f1 = getWidth();
    float f2 = getHeight();
    // Decline zone mirrors the answer zone on the left: x from 0 to 20% of the width, in the same
    // 40% to 60% height band.
    return (0.0F < paramFloat1) && (paramFloat1 < 0.2D * f1) && (0.4D * f2 < paramFloat2) && (paramFloat2 < 0.6D * f2);
  }
  
  protected void onDraw(Canvas paramCanvas)
  {
    int i = this.knobBitmap.getWidth();
    int j = this.knobBitmap.getHeight();
    // While dragging, the knob is centred on the finger; otherwise it sits in the middle of the
    // view.
    if (this.dragging) {
      paramCanvas.drawBitmap(this.knobBitmap, this.dragX - i / 2, this.dragY - j / 2, this.paint);
    } else {
      paramCanvas.drawBitmap(this.knobBitmap, (getWidth() - i) / 2, (getHeight() - j) / 2, this.paint);
    }
  }
  
  protected void onMeasure(int paramInt1, int paramInt2)
  {
    // Ignores the measure specs and copies contentLayout's measured size, so the overlay matches
    // the content under it.
    setMeasuredDimension(this.panel.contentLayout.getMeasuredWidth(), this.panel.contentLayout.getMeasuredHeight());
  }
  
  public boolean onTouchEvent(MotionEvent paramMotionEvent)
  {
    float f1 = paramMotionEvent.getX();
    float f2 = paramMotionEvent.getY();
    // Actions 0, 1 and 2 are down, up and move.
    switch (paramMotionEvent.getAction())
    {
    case 0:
      // Dragging starts only when the knob in the middle is touched
      if ((!this.dragging) && (isInCenter(f1, f2)))
      {
        invalidate();
        this.dragX = f1;
        this.dragY = f2;
        this.dragging = true;
      }
      break;
    case 1:
      // Releasing outside both zones only ends the drag, and the redraw puts the knob back in the
      // centre.
      if (this.dragging)
      {
        this.dragging = false;
        invalidate();
        if (isInDeclineZone(f1, f2))
        {
          // Hang-up and accept act on whichever session is current at release time; with no
          // session, the release only ends the drag.
          if (this.panel.activity.callManager.getCurrentSession() != null) {
            this.panel.activity.callManager.getCurrentSession().hangUp();
          }
          this.dragging = false;
        }
        else if (isInAnswerZone(f1, f2))
        {
          if (this.panel.activity.callManager.getCurrentSession() != null)
          {
            this.panel.activity.callManager.getCurrentSession().accept2();
            this.panel.activity.trackAnswer();
          }
          this.dragging = false;
        }
      }
      break;
    case 2:
      if (this.dragging)
      {
        this.dragX = f1;
        this.dragY = f2;
        invalidate();
        if (isInDeclineZone(f1, f2)) {
          this.panel.declineButton.setImageResource(R.drawable.calling_incoming_decline_icon_highlighted);
        } else {
          this.panel.declineButton.setImageResource(R.drawable.calling_incoming_decline_icon);
        }
        if (isInAnswerZone(f1, f2)) {
          this.panel.answerButton.setImageResource(R.drawable.calling_incoming_answer_icon_highlighted);
        } else {
          this.panel.answerButton.setImageResource(R.drawable.calling_incoming_answer_icon);
        }
      }
      break;
    default:
      break;
    }
    // Returning true for every event keeps the whole gesture on this view, including touches
    // outside the centre box.
    return true;
  }
}
