/*
 * Builds the history tab's view and creates the two list pages against the engine's dialer.
 * currentPage links the pages array to tabViews by index, so showPage, the tab highlight and the
 * Clear confirmation all act on the same page. The Clear button opens a confirmation, and its
 * positive button calls back into this fragment, which passes the clear on to the page that is
 * showing.
 */
package com.zalrano.lion.calllog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hitalkphone.hitalk.R;
import com.zalrano.lion.BaseTabFragment;
import com.belrino.tiger.api.PhoneEngine;

/**
 * MainActivity's history tab: an All and a Missed page, each a CallLogFragment, with a Clear
 * button that empties the page's list after a confirmation. Showing the tab marks the missed calls
 * as seen.
 */
public class CallLogFragment2 extends BaseTabFragment implements View.OnClickListener, DialogInterface.OnClickListener {
    /**
     * Index 0 holds the ALL page and index 1 the MISSED page; tabViews and currentPage use the
     * same indexes.
     */
    private final CallLogFragment[] pages = new CallLogFragment[2];
    private TextView[] tabViews;
    private int currentPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_history, container, false);
        tabViews = new TextView[] { (TextView) view.findViewById(R.id.call_log_tab_all),
                (TextView) view.findViewById(R.id.call_log_tab_missed) };
        for (TextView tab : tabViews) {
            tab.setOnClickListener(this);
        }
        view.findViewById(R.id.call_log_clear).setOnClickListener(this);
        // Both pages are created each time the view is built; showPage only switches between these
        // two instances.
        pages[0] = new CallLogFragment().setFilter(PhoneEngine.getInstance().getDialer(), CallLogFilter.ALL);
        pages[1] = new CallLogFragment().setFilter(PhoneEngine.getInstance().getDialer(), CallLogFilter.MISSED);
        e().a().a(R.id.call_log_container, pages[0]).a(R.id.call_log_container, pages[1]).a(pages[1]).a();
        // The view starts on the ALL page, which matches the tab highlighted below.
        currentPage = 0;
        tabViews[0].setSelected(true);
        return view;
    }

    /**
     * Shows the page at index (0 all, 1 missed).
     */
    void showPage(int index) {
        if (index == currentPage) {
            return;
        }
        e().a().a(pages[currentPage]).b(pages[index]).a();
        // Moves the highlight: going from page 0 to page 1 clears tab 0, marks tab 1, then sets
        // currentPage to 1.
        tabViews[currentPage].setSelected(false);
        tabViews[index].setSelected(true);
        currentPage = index;
    }

    @Override
    public void onClick(View v) {
        if (v == tabViews[0]) {
            showPage(0);
        } else if (v == tabViews[1]) {
            showPage(1);
        } else {
            // Only the two tabs and the Clear button get this listener, so any other view is
            // Clear; the message asks about all calls or missed calls depending on currentPage.
            new AlertDialog.Builder(b())
                    .setMessage(currentPage == 0 ? R.string.call_log_clear_all_confirm : R.string.call_log_clear_missed_confirm)
                    .setPositiveButton(R.string.call_log_clear, this).setNegativeButton(R.string.cancel, null).show();
        }
    }

    /**
     * The confirmed Clear: the page's onTabSelected(0) deletes the calls its filter shows.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button has a listener, so which is not checked.
        pages[currentPage].onTabSelected(0);
    }

    @Override
    public void onTabShown() {
        super.onTabShown();
        // onTabShown and onTabSelected both call this, so the marking happens whichever of the two
        // hooks runs.
        PhoneEngine.getInstance().getDialer().markFailed();
    }

    @Override
    public void onTabSelected() {
        super.onTabSelected();
        PhoneEngine.getInstance().getDialer().markFailed();
    }
}
