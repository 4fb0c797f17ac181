/*
 * Holds one fetched SMS (sender, time, text) and orders instances by ascending time, so a sorted
 * list runs oldest first. compareTo casts its argument, so comparing with another type throws
 * ClassCastException.
 */
package com.belrino.tiger.xmpp;

import android.text.format.DateFormat;

import com.tormerio.log.Logger2;

class GVoiceSmsInfo implements Comparable {
    GVoiceSmsInfo(GvoiceSmsFetcher owner) {
        this.owner = owner;
    }

    public String  from;
    public long    time;
    public String  text;

    final GvoiceSmsFetcher owner;

    public int compareByTime (GVoiceSmsInfo another) {
        Logger2.debug("GVoiceSmsInfo, compareTo(), this.time = " + this.time
             + ", another.time = " + another.time);
        return this.time > another.time ? 1 : this.time == another.time ? 0 : -1;
    }

    @Override
    public int compareTo (Object arg0) {
        return this.compareByTime((GVoiceSmsInfo)arg0);
    }


    @Override
    public String toString () {
        // DateFormat.format reads time as epoch milliseconds. The trailing newline puts each entry
        // on its own line when a list of them is printed.
        return "from = " + from + ", text = " + text + ", time = " + time
                + ", date = " + DateFormat.format("MM/dd/yy h:mmaa", time) + "\n";
    }
}
