/*
 * Working state for parsing SMS rows: the collected rows, a JSON object, the current content text
 * and a row-begin flag. timestamp starts at -1 rather than 0.
 */
package com.belrino.tiger.xmpp;

import java.util.ArrayList;

import org.json.JSONObject;

class SmsRowParser {
    public ArrayList rows;
    public JSONObject json;
    public String  content;

    public boolean rowBegin;
    public long    timestamp;

    public SmsRowParser(GvoiceSmsFetcher owner) {
        this.owner = owner;
        rows = new ArrayList();
        json = new JSONObject();
        content = "";

        timestamp = -1;
    }

    final GvoiceSmsFetcher owner;


    @Override
    public String toString () {
        return " isRowBegin = " + rowBegin + ", sms content = " + content;
    }
}
