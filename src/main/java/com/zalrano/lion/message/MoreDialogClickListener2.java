/*
 * Maps the more-menu choice to an action: index 0 starts a DeleteThreadsTask, and any other index
 * does nothing.
 */
package com.zalrano.lion.message;

import android.content.DialogInterface;

class MoreDialogClickListener2 implements DialogInterface.OnClickListener {
  final MoreButtonClickListener2 moreButtonListener;

  MoreDialogClickListener2(MoreButtonClickListener2 l) {
    this.moreButtonListener = l;
  }

  @Override public void onClick(DialogInterface dialog, int which) {
    switch (which) {
      //delete all
      case 0 -> new DeleteThreadsTask(this).execute();
    }
  }
}
