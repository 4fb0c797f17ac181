/*
 * Applies a requested PresenceStatus through an XmppRegister. For ONLINE or BUSY, it applies the
 * status and notifies observers when the register's status is already available, and otherwise
 * starts a login with the stored gtalk account. For OFFLINE, it logs out only if the status is
 * available, and always notifies observers. Both branches save the target status, except when the
 * gtalk account is missing; any other enum value does nothing.
 */
package com.belrino.tiger.xmpp;

import android.text.TextUtils;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.ChannelInfo;
import com.belrino.tiger.api.PresenceStatus;
import com.belrino.tiger.prov.GtalkAccount;
import com.belrino.tiger.prov.ProvManager;

class StatusChangeRunnable implements Runnable
{
    final XmppRegister owner;
    private final PresenceStatus targetStatus;

    StatusChangeRunnable(XmppRegister register, PresenceStatus status)
    {
        owner = register;
        targetStatus = status;
    }

    public void run()
    {
        switch (targetStatus)
        {
            case ONLINE:
            case BUSY:
                if (owner.status.isAvailable())
                {
                    owner.applyOnlineStatus(targetStatus);
                    owner.notifyStatusObservers(targetStatus, -1);
                } else
                {
                    ChannelInfo mChannelInfo = ProvManager.peekInstance().getGtalkAccount();
                    if (null == mChannelInfo)
                    {
                        Logger2.log("changeOnlineStatus(), gtalk account is null");
                        // This break leaves the switch before saveCurrentStatus, so the requested
                        // status is not saved when there is no account.
                        break;
                    } else
                    {
                        GtalkAccount act = (GtalkAccount) mChannelInfo;
                        // One flag fills two login arguments, so an account with an empty display
                        // name passes true for both.
                        boolean isDisplayNameNull = TextUtils.isEmpty(act.getDisplayName());
                        owner.login(act.getChannelName(), act.getPassword(), targetStatus, isDisplayNameNull, isDisplayNameNull, false);
                    }
                }
                owner.saveCurrentStatus(targetStatus);
                break;

            case OFFLINE:
                if (owner.status.isAvailable())
                {
                    owner.connectionHelper.logout3();
                }
                // Observers receive OFFLINE even when no logout was needed.
                owner.notifyStatusObservers(PresenceStatus.OFFLINE, 0);
                owner.saveCurrentStatus(targetStatus);
                break;
        }
    }
}
