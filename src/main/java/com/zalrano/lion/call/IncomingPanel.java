/*
 * Builds the incoming-call screen in code, on first use: a black content area with a ringing
 * animation, decline and answer icons pinned to the left and right edges, and on top of it a
 * full-size SlideToAnswerButton that handles the drag. setVisibility creates the views the first
 * time they are shown and skips creation when asked to hide before anything exists. The icon views
 * and contentLayout are package fields because the slide button swaps in highlighted icons and
 * sizes itself from contentLayout.
 */
package com.zalrano.lion.call;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hitalkphone.hitalk.R;
import com.tormerio.log.Logger;

class IncomingPanel
{
    private FrameLayout rootLayout;
    ImageView answerButton;
    RelativeLayout contentLayout;
    ImageView declineButton;
    final CallActivity activity;
    private ViewGroup parentView;

    public IncomingPanel(CallActivity paramCallActivity, ViewGroup paramViewGroup)
    {
        this.activity = paramCallActivity;
        this.parentView = paramViewGroup;
    }

    private void initViews()
    {
        Logger.log("init() of IncomingPanelFragment");
        this.rootLayout = new FrameLayout(this.parentView.getContext());
        this.contentLayout = new RelativeLayout(this.rootLayout.getContext());
        // -16777216 is opaque black, 0xFF000000.
        this.contentLayout.setBackgroundColor(-16777216);
        ImageView localImageView1 = new ImageView(this.rootLayout.getContext());
        localImageView1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        localImageView1.setAdjustViewBounds(true);
        localImageView1.setImageResource(R.anim.calling_incoming_animation);
        // The animation is started through post rather than directly here.
        localImageView1.post(new IncomingAnimationStarter(this, localImageView1));
        this.declineButton = new ImageView(this.rootLayout.getContext());
        this.declineButton.setAdjustViewBounds(true);
        this.declineButton.setImageResource(R.drawable.calling_incoming_decline_icon);
        this.answerButton = new ImageView(this.rootLayout.getContext());
        this.answerButton.setAdjustViewBounds(true);
        this.answerButton.setImageResource(R.drawable.calling_incoming_answer_icon);
        // -1 and -2 are match_parent and wrap_content; the animation spans the full width, with 30
        // px side margins and 20 px top and bottom margins.
        RelativeLayout.LayoutParams localLayoutParams1 = new RelativeLayout.LayoutParams(-1, -2);
        localLayoutParams1.setMargins(30, 20, 30, 20);
        this.contentLayout.addView(localImageView1, localLayoutParams1);
        // Each icon is a fifth of the display width, e.g. 96 px on a 480 px wide display. Rule 15
        // centres it vertically, and rules 9 and 11 pin it to the parent's left and right edges.
        RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(this.activity.displayWidth / 5, -2);
        localLayoutParams2.setMargins(15, 0, 0, 0);
        localLayoutParams2.addRule(15);
        localLayoutParams2.addRule(9);
        RelativeLayout.LayoutParams localLayoutParams3 = new RelativeLayout.LayoutParams(this.activity.displayWidth / 5, -2);
        localLayoutParams3.setMargins(0, 0, 15, 0);
        localLayoutParams3.addRule(15);
        localLayoutParams3.addRule(11);
        this.contentLayout.addView(this.declineButton, localLayoutParams2);
        this.contentLayout.addView(this.answerButton, localLayoutParams3);
        this.rootLayout.addView(this.contentLayout, new FrameLayout.LayoutParams(-1, -1));
        // The slide button is added after contentLayout, so it is drawn above it.
        this.rootLayout.addView(new SlideToAnswerButton(this, this.rootLayout.getContext()), new FrameLayout.LayoutParams(-1, -1));
        this.parentView.addView(this.rootLayout);
    }

    public void setVisibility(int paramInt)
    {
        // Hiding (8 or 4) before the views exist does nothing, so a panel that was never shown
        // builds nothing; any other value builds the views once and then applies the visibility.
        if (((8 == paramInt) || (4 == paramInt)) && (this.rootLayout == null)) {
            return;
        }
        if (this.rootLayout == null) {
            initViews();
        }
        this.rootLayout.setVisibility(paramInt);
    }
}
