/*
 * Opens CallLogInfoActivity for a tapped history entry. It passes the entry's contact under
 * "contact" and the group itself under "callLog", the key that activity reads in onCreate.
 */
package com.zalrano.lion.calllog;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class CallLogItemClickListener implements AdapterView.OnItemClickListener {
    final CallLogFragment fragment;

    CallLogItemClickListener(CallLogFragment callLogFragment){
        fragment = callLogFragment;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id){
        CallLogGroupInfo info = (CallLogGroupInfo)fragment.adapter.getItem(position);
        Intent intent = new Intent(fragment.b(), CallLogInfoActivity.class);
        intent.putExtra("contact", info.contact);
        intent.putExtra("callLog", info);
        fragment.a(intent);
    }
}
