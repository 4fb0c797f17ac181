/*
 * Runs when the user confirms switching to a regular carrier call. It releases the current session
 * if there is one, then starts the platform CALL action with a tel: URI.
 */
package com.zalrano.lion.call;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.belrino.tiger.api.CallSession;

class CarrierSwitchConfirmListener implements DialogInterface.OnClickListener
{
  final NormalPanelClickListener listener;
  private final CallSession call;
  
  CarrierSwitchConfirmListener(NormalPanelClickListener paramNormalPanelClickListener, CallSession paramCallSession)
  {
    this.listener = paramNormalPanelClickListener;
    this.call = paramCallSession;
  }
  
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    if ((this.listener.panel.activity.callManager != null) && (this.listener.panel.activity.callManager.getCurrentSession() != null))
    {
      this.listener.panel.activity.callManager.getCurrentSession().release3();
    }
    // The number comes from the session captured when the dialog was built, not from the current
    // one, so it is still available after the release above.
    Intent localIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + this.call.getCallerId()));
    this.listener.panel.activity.startActivity(localIntent);
  }
}
