/*
 * Shows a two-tab contact picker. A TabHost gets an "all" tab and a "hiTalk" tab, both pointing at
 * the same tabcontent container, and a ContactListFragment2 placed in that container supplies the
 * list. The first list, of type "all", is installed while the view is created. After that,
 * ContactTabChangeListener swaps in a fresh list on every tab change by matching the tags "TabAll"
 * and "TabHiTalk", so those strings must stay identical in both files.
 */
package com.zalrano.lion.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.hitalkphone.hitalk.R;
import com.tormerio.log.Logger2;
import com.zalrano.lion.BaseTabFragment;
import com.zalrano.lion.MainActivity;
import com.zalrano.lion.call.CallActivity;
import com.zalrano.lion.call.CallingContactActivity;

public class AddFavoriteFragment extends BaseTabFragment {

    private TabHost tabHost;
    private View allTab;
    private View hiTalkTab;

    /**
     * Inflates the tab indicator layout with no parent, then sets its label from the string
     * resource id i.
     */
    private static View createTabView( Context context, int i ) {
        View view = LayoutInflater.from(context).inflate(R.layout.contact_tab_spec, null);
        TextView textview = (TextView) view.findViewById(R.id.contact_tab_text);
        textview.setText(context.getResources().getText(i));
        return view;
    }

    public View onCreateView( LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle ) {
        View view = layoutinflater.inflate(R.layout.activity_add_favorite, viewgroup, false);

        tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
        // setup() must run before any tab is added, because this TabHost comes from an inflated
        // layout rather than a TabActivity.
        tabHost.setup();
        allTab = createTabView(tabHost.getContext(), R.string.contacts_tab_all);

        android.widget.TabHost.TabSpec tabspec = tabHost.newTabSpec("TabAll");
        tabspec.setIndicator(allTab);
        // Both specs use the same content id, so the tabs share one container and a switch only
        // changes which fragment sits in it.
        tabspec.setContent(android.R.id.tabcontent);
        hiTalkTab = createTabView(tabHost.getContext(), R.string.contacts_tab_hitalk);

        android.widget.TabHost.TabSpec tabspec1 = tabHost.newTabSpec("TabHiTalk");
        tabspec1.setIndicator(hiTalkTab);
        tabspec1.setContent(android.R.id.tabcontent);
        tabHost.addTab(tabspec);
        tabHost.addTab(tabspec1);
        e().a()
                .b(android.R.id.tabcontent, new ContactListFragment2("all"))
                .a();
        tabHost.setOnTabChangedListener(new ContactTabChangeListener(this));
        return view;
    }

    @Override
    public boolean handleKeyDown( int i, KeyEvent keyevent ) {
        Logger2.log((new StringBuilder()).append("onKeyDown(), key code = ").append(i).append(", key event = ").append(keyevent).toString());
        boolean flag = false;
        // Key code 4 is always consumed. A CallingContactActivity host starts CallActivity and
        // finishes, a MainActivity host switches to the "contact" tab, and any other host does
        // nothing but still returns true.
        if( i == 4 ) {
            if( b() instanceof CallingContactActivity ) {
                b().startActivity(new Intent(b(), CallActivity.class));
                b().finish();
            } else if( b() instanceof MainActivity ) {
                ((MainActivity) b()).switchTabByTag("contact");
            }
            flag = true;
        }
        return flag;
    }

    @Override
    public void j() {
        super.j();
    }

    @Override
    public void k() {
        super.k();
    }
}
