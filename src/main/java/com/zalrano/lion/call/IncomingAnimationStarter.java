/*
 * Starts the frame animation held by an image view. IncomingPanel posts it to the view so the
 * start runs later from the view's queue; the view's drawable must be an AnimationDrawable.
 */
package com.zalrano.lion.call;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

class IncomingAnimationStarter
  implements Runnable
{
  final IncomingPanel panel;
  private final ImageView animView;
  
  IncomingAnimationStarter(IncomingPanel paramIncomingPanel, ImageView paramImageView)
  {
    this.panel = paramIncomingPanel;
    this.animView = paramImageView;
  }
  
  public void run()
  {
    ((AnimationDrawable)this.animView.getDrawable()).start();
  }
}
