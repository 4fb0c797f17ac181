/*
 * Shows the grouped call history in a list and opens the detail screen for a tapped entry.
 * setFilter must run before the view is created, because onCreateView passes the filter to the new
 * CallHistoryAdapter.
 */
package com.zalrano.lion.calllog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.hitalkphone.hitalk.R;
import com.belrino.tiger.api.ChatMessage;

public class CallLogFragment extends Fragment {
    private ListView listView;
    private CallLogFilter filter;
    /**
     * Package-visible so that CallLogItemClickListener can read entries from it.
     */
    CallHistoryAdapter adapter;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.activity_calllog, parent, false);
        listView = (ListView) layout.findViewById(R.id.history_calllog_list);
        adapter = new CallHistoryAdapter(b(), listView, filter);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new CallLogItemClickListener(this));
        return layout;
    }

    public CallLogFragment setFilter(ChatMessage message, CallLogFilter type){
        filter = type;
        return this;
    }
    
    /**
     * Only position 0 triggers a filter-based reload.
     */
    public void onTabSelected(int position){
        if (0 == position){
            adapter.reloadByFilter();
        }
    }

    /**
     * Rebuilds the list each time this hook runs, after the superclass work.
     */
    @Override
    public void k(){
        super.k();
        adapter.reload();
    }

    @Override
    public void l(){
        super.l();
    }

    /**
     * adapter is still null if no view was ever created, hence the check.
     */
    @Override
    public void o(){
        super.o();
        if (adapter != null){
            adapter.unregisterObservers();
        }
    }
}
