/*
 * Shows the sending animation on a status icon. It loads the animation drawable, makes the icon
 * visible, sets the drawable on it and starts it.
 */
package com.zalrano.lion.message;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.hitalkphone.hitalk.R;

class SendingAnimationRunnable implements Runnable {
    final ChatListAdapter adapter;
    private final ImageView icon;

    SendingAnimationRunnable(ChatListAdapter adapter, ImageView icon) {
        this.adapter = adapter;
        this.icon = icon;
    }

    @Override
    public void run() {
        // The cast requires this resource to be an AnimationDrawable.
        AnimationDrawable anim = (AnimationDrawable) icon.getResources().getDrawable(R.drawable.icon_sip_message_sending);
        // A value of 0 is View.VISIBLE.
        icon.setVisibility(0);
        icon.setImageDrawable(anim);
        anim.start();
    }
}
