/*
 * Hosts the contacts screen: a TabHost with three visible tabs kept in step with a ViewPager of
 * child fragments, plus a fourth hidden tab that shows an invite "heart page" overlay. Tab index,
 * pager page and tabFragments index are the same number for the three real tabs, and index 3
 * (TAB_FRAGMENT_CLASSES.length) always means the heart page. Tab changes and page swipes update
 * each other through onTabChanged and onPageSelected, and both decide whether the shared bottom
 * button bar is shown from the active child's isBottomShown. A search bar can be opened by a child
 * via showSearch and is closed by SearchBackListener or onTabShown.
 */
package com.zalrano.lion.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.hitalkphone.hitalk.R;
import com.tormerio.analytics.Analytics;
import com.tormerio.log.Logger2;
import com.zalrano.lion.BaseTabFragment;
import com.zalrano.lion.MyViewPager;
import com.belrino.tiger.api.PhoneEngine;

public class ContactsFragment extends BaseTabFragment implements
        ViewPager.OnPageChangeListener, View.OnClickListener,
        TabHost.OnTabChangeListener {
    /**
     * Set by showSearch so the search watcher can filter the list of the child that opened search.
     */
    Filterable filterable;
    private TabHost tabHost;
    EditText searchBox;
    ImageView searchBoxLine;
    RelativeLayout searchArea;
    private TextWatcher searchTextWatcher;
    private ContactsPagerAdapter pagerAdapter;
    MyViewPager viewPager;
    private View searchButton;
    private View contactButton;
    private View moreButton;
    private ViewGroup bottomButtonWrapper;
    private ViewGroup heartPageWrapper;
    /**
     * Child fragments by tab index; a slot stays null if reflective construction fails in
     * onCreateView.
     */
    Fragment[] tabFragments = new Fragment[TAB_FRAGMENT_CLASSES.length];
    private static final int[] TAB_TITLES = {R.string.contacts_tab_all,
            R.string.contacts_tab_hitalk, R.string.contacts_tab_favorite};
    private static final String[] TAB_TAGS = { "TabAll", "TabHiTalk",
            "TabFavorite" };
    /**
     * One slot more than the tab classes, for the hidden heart-page tab indicator.
     */
    private View[] tabIndicatorViews = new View[TAB_FRAGMENT_CLASSES.length + 1];
    InputMethodManager inputMethodManager;
    /**
     * The order here fixes tab indexes 0 to 2 and must match TAB_TITLES and TAB_TAGS element for
     * element.
     */
    static final Class[] TAB_FRAGMENT_CLASSES = { AllContactsActivity.class,
            HiTalkContactsActivity.class, FavoritesFragment.class };

    /**
     * Inflated with a null root, so the indicator gets no layout params from a parent until
     * TabHost adds it.
     */
    private static View createTabIndicatorView(Context context, int titleId) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View tabIndicator = inflater.inflate(
                R.layout.contact_tab_spec, null);
        TextView tabTextView = (TextView) tabIndicator
                .findViewById(R.id.contact_tab_text);
        tabTextView.setText(context.getResources().getText(titleId));
        return tabIndicator;
    }


    /**
     * Resets any open search, then forwards onTabShown to the current child only for indexes 0 to
     * 2, so the heart page (3) is skipped.
     */
    @Override
    public void onTabShown() {
        super.onTabShown();

        if (searchArea != null) {
            searchArea.setVisibility(View.GONE);
            viewPager.setSwipeable(true);
            searchBox.setText("");
        }

        if (tabHost != null) {
            int currentTab = tabHost.getCurrentTab();
            if (currentTab >= 0 && currentTab < TAB_FRAGMENT_CLASSES.length
                    && currentTab < tabFragments.length) {
                Fragment tab = tabFragments[currentTab];
                if (tab != null) {
                    ((BaseTabFragment) tab).onTabShown();
                }
            }
        }
    }

    @Override
    public void onTabSelected() {
        super.onTabSelected();
        showHeartPage();
    }

    /**
     * Index TAB_FRAGMENT_CLASSES.length (3) is the hidden heart-page tab, reachable only through
     * this call.
     */
    public void showHeartPage() {
        if (tabHost != null) {
            tabHost.setCurrentTab(TAB_FRAGMENT_CLASSES.length);
        }
    }


    /**
     * Builds the tab host, search bar, bottom buttons and child fragments; tabHost.setup() must
     * run before any addTab, and searchTextWatcher must already have been set by c(Bundle).
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_contact,
                container, false);

        tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
        tabHost.setup();

        searchArea = (RelativeLayout) view
                .findViewById(R.id.contacts_search_area);
        ImageView searchBackButton = (ImageView) view
                .findViewById(R.id.contacts_search_back_button);
        searchBackButton.setOnClickListener(
                new SearchBackListener(this));

        searchBox = (EditText) view.findViewById(R.id.contacts_search_box);
        searchBox.addTextChangedListener(searchTextWatcher);
        searchBoxLine = (ImageView) view.findViewById(R.id.message_thread_search_box_line);
        searchBox.setOnFocusChangeListener(  new SearchFocusListener(this));
        searchBox
                .setOnEditorActionListener( new SearchEditorActionListener(this));

        moreButton = view.findViewById(R.id.bottom_btn_more);
        moreButton.setOnClickListener(this);
        contactButton = view.findViewById(R.id.bottom_btn_contact);
        contactButton.setOnClickListener(this);
        searchButton = view.findViewById(R.id.bottom_btn_search);
        searchButton.setOnClickListener(this);

        bottomButtonWrapper = (ViewGroup) view
                .findViewById(R.id.bottom_btn_wrapper);
        heartPageWrapper = (ViewGroup) view
                .findViewById(R.id.heartpage_wrapper);

        TabWidget tabWdiget = tabHost.getTabWidget();

        FragmentTransaction transaction = e().a();
        // Each child is built through its public no-argument constructor and given this fragment
        // through setChildFragment; an exception is logged and leaves that slot null.
        for (int i = 0; i < TAB_FRAGMENT_CLASSES.length; ++i) {
            try {
                BaseTabFragment fragment = (BaseTabFragment) TAB_FRAGMENT_CLASSES[i]
                        .getConstructor().newInstance();
                fragment.setChildFragment(this);
                tabFragments[i] = fragment;
                transaction.a(R.id.viewpager, fragment, TAB_FRAGMENT_CLASSES[i].getName());
            } catch (Exception e) {
                Logger2.error(e.getMessage());
            }
        }
        for (int i = 0; i < TAB_FRAGMENT_CLASSES.length; ++i) {
            transaction.a(tabFragments[i]);
        }
        transaction.b();
        e().b();

        pagerAdapter = new ContactsPagerAdapter(this);
        viewPager = (MyViewPager) view.findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        // Tabs are added in class order so tab index equals pager page and tabFragments index.
        for (int i = 0; i < TAB_FRAGMENT_CLASSES.length; i++) {
            tabIndicatorViews[i] = createTabIndicatorView(tabHost.getContext(),
                    TAB_TITLES[i]);
            TabHost.TabSpec spec = tabHost.newTabSpec(TAB_TAGS[i])
                    .setIndicator(tabIndicatorViews[i])
                    .setContent(android.R.id.tabcontent);
            tabHost.addTab(spec);
        }

        // Extra hidden tab that hosts the invite heart page
        tabIndicatorViews[TAB_FRAGMENT_CLASSES.length] = createTabIndicatorView(
                tabHost.getContext(), TAB_TITLES[0]);
        // The tag "TabHeartPage" is not in TAB_TAGS, so the contact_init_tag extra can never
        // select this tab.
        TabHost.TabSpec spec = tabHost.newTabSpec("TabHeartPage")
                .setIndicator(tabIndicatorViews[TAB_FRAGMENT_CLASSES.length])
                .setContent(android.R.id.tabcontent);
        tabHost.addTab(spec);
        // Its indicator is hidden, so users cannot tap into the heart page directly.
        tabWdiget.getChildTabViewAt(TAB_FRAGMENT_CLASSES.length).setVisibility(View.GONE);

        // Registered after every tab exists, so onTabChanged never sees a partial tab list while
        // tabs are being added.
        tabHost.setOnTabChangedListener(this);

        view.findViewById(R.id.touch_wall).setOnTouchListener(
                new TouchWallListener(this));

        TextView inviteNow = (TextView) view.findViewById(R.id.tv_invite_now);
        inviteNow.setOnClickListener( new InviteClickListener(this));

        // A matching tag selects that tab; an unknown tag leaves whichever tab addTab made
        // current, while a missing extra opens the heart page.
        if (getActivity().getIntent().hasExtra("contact_init_tag")) {
            String tag = getActivity().getIntent().getStringExtra(
                    "contact_init_tag");
            for (int i = 0; i < TAB_TAGS.length; i++) {
                if (TAB_TAGS[i].equals(tag)) {
                    tabHost.setCurrentTab(i);
                    break;
                }
            }
        } else {
            showHeartPage();
        }
        return view;
    }

    /**
     * Chooses whose isBottomShown to apply by drag direction and the halfway point. Example: on
     * tab 1 dragging back, position is 0; offset 0.3 uses page 0, offset 0.7 keeps page 1.
     * Dragging forward from 1, offset 0.7 uses page 2. Visibility changes only when it differs.
     */
    @Override
    public void onPageScrolled(int position,
                               float positionOffset,
                               int positionOffsetPixels) {
        int currentTab = tabHost.getCurrentTab();

        if (position < currentTab) {
            if (positionOffset < 0.5) {
                Fragment tab = pagerAdapter.getFragment(position);
                boolean bottomShown = ((BaseTabFragment) tab).isBottomShown();
                if (bottomShown != (bottomButtonWrapper
                        .getVisibility() == View.VISIBLE)) {
                    bottomButtonWrapper
                            .setVisibility(bottomShown ? View.VISIBLE
                                    : View.GONE);
                }
            } else {
                Fragment tab = pagerAdapter.getFragment(currentTab);
                boolean bottomShown = ((BaseTabFragment) tab).isBottomShown();
                if (bottomShown != (bottomButtonWrapper
                        .getVisibility() == View.VISIBLE)) {
                    bottomButtonWrapper
                            .setVisibility(bottomShown ? View.VISIBLE
                                    : View.GONE);
                }
            }
        } else {
            if (positionOffset > 0.5) {
                Fragment tab = pagerAdapter.getFragment(position + 1);
                boolean bottomShown = ((BaseTabFragment) tab).isBottomShown();
                if (bottomShown != (bottomButtonWrapper
                        .getVisibility() == View.VISIBLE)) {
                    bottomButtonWrapper
                            .setVisibility(bottomShown ? View.VISIBLE
                                    : View.GONE);
                }
            } else {
                Fragment tab = pagerAdapter.getFragment(position);
                boolean bottomShown = ((BaseTabFragment) tab).isBottomShown();
                if (bottomShown != (bottomButtonWrapper
                        .getVisibility() == View.VISIBLE)) {
                    bottomButtonWrapper
                            .setVisibility(bottomShown ? View.VISIBLE
                                    : View.GONE);
                }
            }
        }
    }

    /**
     * Keeps the tab strip in step with swipes; onTabChanged then calls setCurrentItem with this
     * same index.
     */
    @Override
    public void onPageSelected(int position) {
        tabHost.setCurrentTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.debug("onActivityResult(), requestCode=" + requestCode
                + ",resultCode=" + resultCode + ",data=" + data);
        // Request code 1 stops the contacts observer.
        if (requestCode == 1) {
            ContactsObserver.getInstance().stopObserve2();
        }
    }

    /**
     * Creates the text watcher and input method manager that onCreateView and the search listeners
     * use.
     */
    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        PhoneEngine.getInstance().getSettings().update();
        searchTextWatcher =   new SearchTextWatcher(this);
        inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
    }


    @Override
    public void j() {
        super.j();
    }

    /**
     * Forwards onTabShown to the current child on the same 0-to-2 range check as onTabShown above.
     */
    @Override
    public void k() {
        super.k();
        if (tabHost != null) {
            int currentTab = tabHost.getCurrentTab();
            if (currentTab >= 0 && currentTab < TAB_FRAGMENT_CLASSES.length
                    && currentTab < tabFragments.length) {
                Fragment tab = tabFragments[currentTab];
                if (tab != null) {
                    ((BaseTabFragment) tab).onTabShown();
                }
            }
        }
    }

    @Override
    public void l() {
        super.l();
    }


    /**
     * Calls for any tab but the current one are ignored, so a background tab finishing a load
     * cannot change the bar. With all three flags false the whole bar is hidden.
     */
    public void updateBottomButtons(int tabIndex,
                                    boolean showSearch,
                                    boolean showCreate,
                                    boolean showGroup) {
        if (tabIndex == tabHost.getCurrentTab()) {
            searchButton.setVisibility(showSearch ? View.VISIBLE : View.GONE);
            contactButton.setVisibility(showCreate ? View.VISIBLE : View.GONE);
            moreButton.setVisibility(showGroup ? View.VISIBLE : View.GONE);
            if (!showSearch && !showCreate && !showGroup) {
                bottomButtonWrapper.setVisibility(View.GONE);
            } else {
                bottomButtonWrapper.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Maps contact to code 2, more to 3 and search to 1 for the current child; on the heart page
     * (3) getFragment falls back to tab 0 but the range check skips the call.
     */
    @Override
    public void onClick(View v) {
        int index = tabHost.getCurrentTab();

        if (v == contactButton) {
            BaseTabFragment fragment = (BaseTabFragment) pagerAdapter
                    .getFragment(index);
            if (index >= 0 && index < TAB_FRAGMENT_CLASSES.length) {
                fragment.onTabIndexChanged(2);
            }
        } else if (v == moreButton) {
            BaseTabFragment fragment = (BaseTabFragment) pagerAdapter
                    .getFragment(index);
            if (index >= 0 && index < TAB_FRAGMENT_CLASSES.length) {
                fragment.onTabIndexChanged(3);
            }
        } else if (v == searchButton) {
            BaseTabFragment fragment = (BaseTabFragment) pagerAdapter
                    .getFragment(index);
            if (index >= 0 && index < TAB_FRAGMENT_CLASSES.length) {
                fragment.onTabIndexChanged(1);
            }
        }
    }


    /**
     * Opens the search bar, forces the soft keyboard and stops swiping so the search stays with
     * one tab until closed.
     */
    public void showSearch(Filterable filterable) {
        this.filterable = filterable;
        searchArea.setVisibility(View.VISIBLE);
        searchBox.requestFocus();
        inputMethodManager.showSoftInput(searchBox,
                InputMethodManager.SHOW_FORCED);
        viewPager.setSwipeable(false);
    }

    /**
     * Settings are refreshed on every tab change. Index 3 shows the heart-page overlay and logs an
     * analytics event; indexes 0 to 2 hide it, move the pager, notify the child and set the bottom
     * bar from its isBottomShown.
     */
    @Override
    public void onTabChanged(String tabId) {
        PhoneEngine.getInstance().getSettings().update();

        int currentTab = tabHost.getCurrentTab();
        if (currentTab >= 0 && currentTab <= TAB_FRAGMENT_CLASSES.length) {
            if (currentTab == TAB_FRAGMENT_CLASSES.length) {
                heartPageWrapper.setVisibility(View.VISIBLE);

                Analytics.getInstance().logEvent(
                        "InviteHeartPage_Viewed");
            } else {
                heartPageWrapper.setVisibility(View.GONE);
                viewPager.setCurrentItem(currentTab);

                Fragment fragment = pagerAdapter.getFragment(currentTab);
                ((BaseTabFragment) fragment).onTabShown();

                if (((BaseTabFragment) fragment).isBottomShown()) {
                    bottomButtonWrapper.setVisibility(View.VISIBLE);
                } else {
                    bottomButtonWrapper.setVisibility(View.GONE);
                }
            }

        }
    }
}
