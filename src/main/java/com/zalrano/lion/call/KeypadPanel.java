/*
 * Builds the in-call keypad on first show: a PhoneNumberView on top, a 2 px grey divider, and a
 * DialPadView that reports into the number view, all inserted as the first child of the parent.
 * setVisibility triggers that construction. hide stops any playing tone and dismisses the
 * activity's current dialog.
 */
package com.zalrano.lion.call;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tormerio.log.Logger;
import com.zalrano.lion.PhoneNumberView;

class KeypadPanel
{
  private DialPadView dialpadControls;
  private PhoneNumberView dialpadView;
  final CallActivity activity;
  private LinearLayout rootLayout;
  private ViewGroup parentView;
  
  public KeypadPanel(CallActivity paramCallActivity, ViewGroup paramViewGroup)
  {
    this.activity = paramCallActivity;
    this.parentView = paramViewGroup;
  }
  
  private void initViews()
  {
    Logger.log("init() of KeypadFragment");
    this.rootLayout = new LinearLayout(this.parentView.getContext());
    // Orientation 1 stacks the children vertically.
    this.rootLayout.setOrientation(1);
    this.dialpadView = new PhoneNumberView(this.rootLayout.getContext(), false);
    // Weight 1.0 lets the number view take the height that the divider and dial pad leave over.
    this.rootLayout.addView(this.dialpadView, new LinearLayout.LayoutParams(-1, -2, 1.0F));
    View localView = new View(this.rootLayout.getContext());
    localView.setBackgroundColor(Color.parseColor("#A4A4A4"));
    this.rootLayout.addView(localView, new LinearLayout.LayoutParams(-1, 2));
    this.dialpadControls = new DialPadView(this.rootLayout.getContext());
    this.dialpadControls.setMonitor(this.dialpadView);
    this.rootLayout.addView(this.dialpadControls, new LinearLayout.LayoutParams(-1, -2));
    // Index 0 places the keypad ahead of the parent's existing children.
    this.parentView.addView(this.rootLayout, 0);
  }
  
  public void hide()
  {
    // Acts only once the views exist; before the first show neither the tone nor the dialog is
    // touched.
    if (this.dialpadControls != null)
    {
      this.dialpadControls.stopTone();
      if ((this.activity.currentDialog != null) && (this.activity.currentDialog.isShowing())) {
        this.activity.currentDialog.dismiss();
      }
    }
  }
  
  public void setVisibility(int paramInt)
  {
    // dialpadControls is the built marker; initViews sets it together with rootLayout.
    if (((8 == paramInt) || (4 == paramInt)) && (this.dialpadControls == null)) {
      return;
    }
    if (this.dialpadControls == null) {
      initViews();
    }
    this.rootLayout.setVisibility(paramInt);
  }
}
