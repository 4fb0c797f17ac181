/*
 * Starts a call to a history entry when its call area is tapped. It uses the entry's display name
 * and contact, and asks for a SIP-to-SIP call only when the entry's route type was SIP_TO_SIP.
 */
package com.zalrano.lion.calllog;

import android.view.View;

import com.zalrano.lion.util.CallLauncher;
import com.belrino.tiger.api.CallType;

class CallHistoryClickListener implements View.OnClickListener  {
    final CallHistoryAdapter adapter;
    private final CallLogGroupInfo callInfo;

    CallHistoryClickListener(CallHistoryAdapter historyAdapter, CallLogGroupInfo info){
        adapter = historyAdapter;
        callInfo = info;
    }

    @Override
    public void onClick(View view){
        CallLauncher.startCall(adapter.context, callInfo.displayName, callInfo.contact, callInfo.routeType == CallType.SIP_TO_SIP, CallLauncher.kCallFromWhere_CallLog, null);
    }
}
