/*
 * Sends one stored invitation SMS per run and schedules the next run, so repeated runs work
 * through the invite store one head entry at a time. Each run reads the first stored invite and
 * makes sure an account with alias and display name exists. It then sends through
 * SmsSender.sendSms2, updates the shared BackgroundSmsSendingState and posts message code 100 with
 * that state to the gvoice handler after a delay chosen from the result. The chain stops without
 * reposting when the store is empty or the account stays invalid.
 */
package com.belrino.tiger.xmpp;

import android.os.Message;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.ApiConstants;
import com.belrino.tiger.api.Invitation;
import com.belrino.tiger.dao.InvitingContactStore;
import com.belrino.tiger.phone.PhoneEngine;
import com.belrino.tiger.prov.GtalkAccount;
import com.belrino.tiger.prov.ProvManager;

class BackgroundSmsSendingRunnable implements Runnable {
    final SmsSender sender;

    BackgroundSmsSendingRunnable(SmsSender smsSender, BackgroundSmsSendingState state) {
        this.sender = smsSender;
        this.sendingState = state;
    }

    private final BackgroundSmsSendingState sendingState;

    @Override
    public void run() {
        // Only the head invite is read, and it leaves the store only through deleteFirstInvite
        // below, so a failed invite stays at the head and is tried again on the next run.
        Invitation invitation = InvitingContactStore.getInstance().getFirstInvite();
        if (invitation == null) {
            Logger2.debug("sendBackgroundSms(), no invite request in db, stop");
        } else {
            if (this.sender.hasValidAccount() == false) {
                Logger2.debug("sendBackgroundSms(), refresh gvoice info");
                // One refresh of the account info is tried before giving up; returning here posts
                // nothing, which ends the chain.
                XmppRegister.getInstance().loadAccountInfo();
                if (this.sender.hasValidAccount() == false) {
                    Logger2.debug("sendBackgroundSms(), gtalk account is invalid, stop");
                    return;
                }
            }
            GtalkAccount cctx = (GtalkAccount) ProvManager.peekInstance().getGtalkAccount();

            // send sms
            ResultInfo result = this.sender.sendSms2(invitation.invitee,
                    invitation.message, cctx.getAlias(), cctx.getDisplayName());
            Logger2.debug("sendBackgroundSms(), sendSms(): " + result);
            long delay = 0;
            // Delays are config seconds times 1000. With the defaults (limit 2, short interval 20,
            // long interval 1800) and intervalIndex 1, a success moves the index to 2 and waits
            // 20,000 ms. The next success finds 2 not below 2, resets the index to 1 and waits
            // 1,800,000 ms, so sends come in bursts of two.
            switch (result.result) {
            case SUCCESS: {
                InvitingContactStore.getInstance().deleteFirstInvite();
                this.sendingState.retryCount = 1;
                if (this.sendingState.intervalIndex < PhoneEngine.getInstance4().getConfig().getInt(
                            ApiConstants.gvoiceInvitationContinuousSendLimit, 2)) {
                    this.sendingState.intervalIndex++;
                    delay = PhoneEngine.getInstance4().getConfig().getInt(
                            ApiConstants.gvoiceInvitationContinuousSendInterval, 20) * 1000;
                } else {
                    this.sendingState.intervalIndex = 1;
                    delay = PhoneEngine.getInstance4().getConfig().getInt(
                            ApiConstants.gvoiceInvitationSendInterval, 1800) * 1000;
                }
                break;
            }
            // An unsupported destination is dropped for good; a send limit keeps the invite. Both
            // reset the counters and wait the long interval.
            case DESTINATION_NOT_SUPPORT: {
                // also delete it from database, then fall through
                InvitingContactStore.getInstance().deleteFirstInvite();
            }
            case SMS_LIMIT: {
                this.sendingState.retryCount = 1;
                this.sendingState.intervalIndex = 1;
                delay = PhoneEngine.getInstance4().getConfig().getInt(
                        ApiConstants.gvoiceInvitationSendInterval, 1800) * 1000;
                break;
            }
            default: {
                // retryCount counts attempts on the head invite. Starting from 1, failures raise
                // it to 2 and then 3, and the third failure in a row drops the invite and resets
                // it to 1 for the next one. Failures follow the same burst pacing as successes.
                if (this.sendingState.retryCount < 3) {
                    this.sendingState.retryCount++;
                } else {
                    InvitingContactStore.getInstance().deleteFirstInvite();
                    this.sendingState.retryCount = 1;
                }
                if (this.sendingState.intervalIndex < PhoneEngine.getInstance4().getConfig().getInt(
                            ApiConstants.gvoiceInvitationContinuousSendLimit, 2)) {
                    this.sendingState.intervalIndex++;
                    delay = PhoneEngine.getInstance4().getConfig().getInt(
                            ApiConstants.gvoiceInvitationContinuousSendInterval, 20) * 1000;
                } else {
                    this.sendingState.intervalIndex = 1;
                    delay = PhoneEngine.getInstance4().getConfig().getInt(
                            ApiConstants.gvoiceInvitationSendInterval, 1800) * 1000;
                }
                break;
            }
            }

            Logger2.debug("sendBackgroundSms(), continue send, sending state: "
                    + this.sendingState + ", delay millis = " + delay);

            // continue sending
            Message msg2 = Message.obtain(sender.host.getGvoiceHandler(),
                    100,
                    sendingState);
            // The same state object rides on the message, so the counters carry over to the next
            // run; startSendingInviteSms checks for this message code so that it does not start a
            // second chain.
            sender.host.getGvoiceHandler().sendMessageDelayed(msg2, delay);
        }
    }
}
