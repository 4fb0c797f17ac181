/*
 * Click handler for the in-call contacts button; it logs the click and starts
 * CallingContactActivity from the panel's activity.
 */
package com.zalrano.lion.call;

import android.content.Intent;
import android.view.View;

import com.tormerio.log.Logger;

class ContactsButtonListener implements View.OnClickListener
{
  final NormalPanel panel;
  
  ContactsButtonListener(NormalPanel paramNormalPanel)
  {
    this.panel = paramNormalPanel;
  }
  
  public void onClick(View paramView)
  {
    Logger.log("onClick() of contacts button");
    this.panel.activity.startActivity(new Intent(this.panel.activity, CallingContactActivity.class));
  }
}
