/*
 * Groups one conversation's sync state with its list of items; both are created fresh for the same
 * owning fetcher.
 */
package com.belrino.tiger.xmpp;

import java.util.ArrayList;

class SmsConversation {

    public SmsSyncState state;

    public ArrayList items;

    public SmsConversation(GvoiceSmsFetcher owner) {
        this.owner = owner;
        state = new SmsSyncState(owner);
        items = new ArrayList();
    }

    final GvoiceSmsFetcher owner;
}
