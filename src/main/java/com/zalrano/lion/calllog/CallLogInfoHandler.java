/*
 * Runs on the activity's thread. Message 0, sent by CallLogLoadTask after callLogs is replaced,
 * redraws the adapter and calls fitListViewToContent on the list, and other codes are ignored.
 */
package com.zalrano.lion.calllog;

import android.os.Handler;
import android.os.Message;

class CallLogInfoHandler extends Handler {
    final CallLogInfoActivity activity;

    CallLogInfoHandler(CallLogInfoActivity callLogInfoActivity){
        super();
        activity = callLogInfoActivity;
    }

    @Override
    public void handleMessage(Message message){
        switch (message.what){
            default:
                break;
                
            case 0:
                activity.adapter.notifyDataSetChanged();
                CallLogInfoActivity.fitListViewToContent(activity.callLogList);
                break;
        }
    }
}
