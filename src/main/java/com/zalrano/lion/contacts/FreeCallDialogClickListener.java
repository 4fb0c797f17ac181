/*
 * Handles a choice in the free-call chooser. The tapped index selects the address from
 * contactInfo.emails, and the call starts with the same arguments as FreeCallButtonListener's
 * single-address path.
 */
package com.zalrano.lion.contacts;

import android.content.DialogInterface;

import com.tormerio.log.Logger2;
import com.zalrano.lion.util.CallLauncher;

// when a single item in the free call dialog is clicked
class FreeCallDialogClickListener implements android.content.DialogInterface.OnClickListener {
    final FreeCallButtonListener freeCallButtonListener;

    FreeCallDialogClickListener(FreeCallButtonListener freeCallButtonListener) {
        this.freeCallButtonListener = freeCallButtonListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Logger2.debug("click free call button");
        // which indexes emails directly because the dialog items were built from that same array.
        CallLauncher.startCall(freeCallButtonListener.contactInfo, freeCallButtonListener.contactInfo.emails[which], freeCallButtonListener.contactInfo.contact, true, CallLauncher.kCallFromWhere_ContactInfo, null);
    }
}
