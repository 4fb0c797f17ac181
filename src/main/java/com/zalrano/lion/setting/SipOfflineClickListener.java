/*
 * Click handler that sets the SIP phone presence to offline through the shared PhoneEngine call
 * manager, then shows a long toast through the application context.
 */
package com.zalrano.lion.setting;

import android.view.View;
import android.widget.Toast;

import com.belrino.tiger.api.PhoneType;
import com.belrino.tiger.api.PresenceStatus;
import com.belrino.tiger.api.PhoneEngine;

class SipOfflineClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    SipOfflineClickListener( final SettingsFragment owner ) {
        this.owner = owner;
    }

    @Override
    public void onClick( View v ) {
        PhoneEngine.getInstance().getCallManager().setPresence( PhoneType.SIP_PHONE, PresenceStatus.OFFLINE );
        Toast.makeText( owner.getActivity().getApplicationContext(), "make sip as offline", Toast.LENGTH_LONG ).show();
    }
}
