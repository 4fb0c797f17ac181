/*
 * Shows the calls of one history group on the contact detail screen. onCreate takes the group from
 * the "callLog" extra, binds a CallLogAdapter to the shared callLogs list and starts a
 * CallLogLoadTask. That task posts the loaded records back through handler2, which refreshes the
 * list. While the activity is alive, it listens for record changes and keeps the group's stored
 * indices in step with the record list.
 */
package com.zalrano.lion.calllog;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.hitalkphone.hitalk.R;
import com.tormerio.apps.framework.sub.FrameworkApp;
import com.tormerio.app.NotificationCenter;
import com.zalrano.lion.contacts.ContactInfo;
import com.belrino.tiger.api.ChatMessage;
import com.belrino.tiger.api.MessageListener2;
import com.belrino.tiger.api.MessageRecord;
import com.belrino.tiger.api.PhoneEngine;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class CallLogInfoActivity extends ContactInfo implements MessageListener2  {
    ListView callLogList;
    ChatMessage callManager;
    CallLogGroupInfo groupInfo;
    /**
     * Shared with the adapter and the load task, and changed only inside a runnable posted to
     * handler2.
     */
    ArrayList callLogs;
    CallLogAdapter adapter;
    /**
     * Created with the activity, so its messages run on the thread that built the activity.
     */
    Handler handler2 = new CallLogInfoHandler(this);

    private void refreshContact(){
        new Thread(new CallLogLoadTask(this)).start();
    }

    /**
     * If the shifted first index equals 1, the group's newest call was at the top of the list. In
     * that case the new record at index 0 joins the group when it matches the first shown call,
     * and the list reloads. For example, [0, 3] becomes [1, 4], and [0, 1, 4] if the new record
     * matches.
     */
    @Override
    public boolean onMessageChanged(MessageRecord message){
        // A new record shifts every stored index by one
        ArrayList shiftedIds = new ArrayList();
        Iterator iterator = groupInfo.callIds.iterator();
        while (true){
            if (!iterator.hasNext()){
                groupInfo.callIds = shiftedIds;
                if (((Integer)groupInfo.callIds.get(0)).intValue() == 1){
                    ArrayList records = callManager.getListeners();
                    if (!callLogs.isEmpty() && isSameGroup((MessageRecord)callLogs.get(0), (MessageRecord)records.get(0))){
                        groupInfo.callIds.add(0, Integer.valueOf(0));
                    }
                    refreshContact();
                }
                return false;
            }
            int i = ((Integer)iterator.next()).intValue();
            ((ArrayList<Integer>)shiftedIds).add(Integer.valueOf(i + 1));
        }
    }

    /**
     * Applies the same rule as CallHistoryAdapter.isSameGroup to two records: the same contact id,
     * the same calendar day, and equal statuses or neither status 2.
     */
    public boolean isSameGroup(MessageRecord first, MessageRecord second){
        boolean result = false;
        if (first.contact.getId() == second.contact.getId()){
            Calendar firstCalendar = Calendar.getInstance();
            firstCalendar.setTimeInMillis(first.createTime);
            Calendar secondCalendar = Calendar.getInstance();
            secondCalendar.setTimeInMillis(second.createTime);
            if ((firstCalendar.get(1) == secondCalendar.get(1)) && (firstCalendar.get(6) == secondCalendar.get(6))){
                if (first.status == second.status){
                    result = true;
                }else if ((first.status != 2) && (second.status != 2)){
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Left empty, because only record changes affect this screen.
     */
    @Override
    public void onCallLogStart(){
    }
    
    @Override
    public void onFinish(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        NotificationCenter.getInstance().addObserver(FrameworkApp.reportMarketInfo());
        // Only callIds and callCount come back from the parcel, and the loader needs only callIds.
        groupInfo = ((CallLogGroupInfo)getIntent().getParcelableExtra("callLog"));
        findViewById(R.id.contact_info_call_log_list_header).setVisibility(View.VISIBLE);
        callLogList = ((ListView)findViewById(R.id.contact_info_call_log_list));
        callLogList.setVisibility(View.VISIBLE);
        callLogList.setDivider(getResources().getDrawable(R.drawable.contacts_info_call_log_list_divider));
        callLogList.setDividerHeight(2);
        callManager = PhoneEngine.getInstance().getDialer();
        callLogs = new ArrayList();
        adapter = new CallLogAdapter(callLogs, this);
        callLogList.setAdapter(adapter);
        // Paired with the removal in onDestroy.
        callManager.addListener(this);
        refreshContact();
    }

    @Override
    protected void onDestroy(){
        callManager.removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onResume(){
        super.onResume();
    }
}
