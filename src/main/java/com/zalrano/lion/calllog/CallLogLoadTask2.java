package com.zalrano.lion.calllog;

import android.os.AsyncTask;

import com.belrino.tiger.api.MessageRecord;

import java.util.ArrayList;

/**
 * Reads the dialer's records off the UI thread and folds runs of records that isSameGroup joins
 * into one CallLogGroupInfo row each, keeping the record indexes in callIds. With the MISSED
 * filter only result 2 is kept. The rows replace the adapter's items on the UI thread.
 */
class CallLogLoadTask2 extends AsyncTask<Void, Void, ArrayList> {
    final CallHistoryAdapter adapter;

    CallLogLoadTask2(CallHistoryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected ArrayList doInBackground(Void... params) {
        ArrayList records = adapter.callManager.getListeners();
        ArrayList groups = new ArrayList();
        CallLogGroupInfo group = null;
        for (int i = 0; i < records.size(); i++) {
            MessageRecord record = (MessageRecord) records.get(i);
            if (adapter.filter == CallLogFilter.MISSED && record.status != 2) {
                continue;
            }
            if (group == null || record.contact == null || group.contact == null || !adapter.isSameGroup(group, record)) {
                group = new CallLogGroupInfo();
                group.contact = record.contact;
                group.startTime = record.createTime;
                group.endTime = record.createTime + record.updateTime;
                group.routeType = record.sipMode;
                group.displayName = record.content;
                group.outgoing = record.isRead;
                group.result = record.status;
                group.recordId = i;
                groups.add(group);
            }
            group.callCount++;
            group.callIds.add(Integer.valueOf(i));
        }
        return groups;
    }

    @Override
    protected void onPostExecute(ArrayList groups) {
        adapter.items = groups;
        adapter.notifyDataSetChanged();
    }
}
