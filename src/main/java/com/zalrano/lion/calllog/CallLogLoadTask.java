/*
 * Collects the records of one group on the thread that refreshContact starts. It reads the record
 * list from the call manager and takes the entries at the group's stored indices, in order. It
 * then posts a runnable to the activity's handler that swaps them into callLogs and sends message
 * 0 to refresh the view.
 */
package com.zalrano.lion.calllog;

import com.belrino.tiger.api.MessageRecord;

import java.util.ArrayList;
import java.util.Iterator;

class CallLogLoadTask implements Runnable {
	
    final CallLogInfoActivity activity;

    CallLogLoadTask(CallLogInfoActivity callLogInfoActivity){
        activity = callLogInfoActivity;
    }

    @Override
    public void run(){
        ArrayList records = activity.callManager.getListeners();
        final ArrayList loaded = new ArrayList();
        Iterator iterator = activity.groupInfo.callIds.iterator();
        while (true){
            if (!iterator.hasNext()){
                // The shared list is replaced only inside the posted runnable, so the adapter
                // never sees it change away from the handler's thread.
                activity.handler2.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.callLogs.clear();
                        activity.callLogs.addAll(loaded);
                        activity.handler2.sendEmptyMessage(0);
                    }
                });
                return;
            }
            int i = ((Integer)iterator.next()).intValue();
            ArrayList callLogs = loaded;
            // Each index must fall within the record list read above, and the records come out in
            // callIds order.
            MessageRecord record = (MessageRecord)records.get(i);
            callLogs.add(record);
        }
    }
}
