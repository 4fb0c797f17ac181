package com.belrino.tiger.xmpp;

/**
 * Sync bookkeeping for one address; numeric fields start at zero and address at null.
 */
class SmsSyncState {
    public String  address;

    public long    startTime;
    public long    endTime;
    public int     index;
    public int     count;
    public int     total;
    public int     year;
    public int     month;
    public int     day;
    public long    startMillis;
    public String  phoneNumber;

    final GvoiceSmsFetcher owner;

    SmsSyncState(GvoiceSmsFetcher owner) {
        this.owner = owner;
    }
}
