/*
 * Assembles the whole emoticon panel: a vertical layout with a weighted page area, a 1dp divider
 * and a 45dp bar of tab buttons. Construction loads EmoticonManager and creates one EmoticonPage
 * per group that has a view, stacking all page containers in one RelativeLayout. It then creates
 * one EmoticonButton per page with matching indexes. A tab click reaches selectPage through
 * ButtonTagListener; selectPage shows one page, hides the rest and notifies the
 * PageChangeListener. Selections inside a page flow back through GroupPageListener to the outer
 * EmoticonViewListener and into the recent list.
 */
package com.tormerio.emoticon.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hitalkphone.hitalk.R;
import com.tormerio.emoticon.EmoticonGroup;
import com.tormerio.emoticon.EmoticonGroupType;
import com.tormerio.emoticon.EmoticonManager;
import com.tormerio.emoticon.EmoticonUtils;
import com.tormerio.emoticon.view.Emoticon;
import com.tormerio.emoticon.provider.RecentEmoticonProvider;
import com.tormerio.log.Logger2;

import java.util.ArrayList;

public class EmoticonView {

    EmoticonViewListener listener;
    Context context;
    private LinearLayout rootLayout;
    private RelativeLayout pageContainer;
    EmoticonPage currentPage;
    private ArrayList pages;
    private LinearLayout buttonBar;
    private ArrayList buttons;
    PageChangeListener pageChangeListener;

    public EmoticonView(final Context context) {
        this.pages = new ArrayList();
        this.buttons = new ArrayList();
        // Must run before initPages, which reads the manager's group list.
        EmoticonManager.getInstance().load(context);
        this.context = context;
        (this.rootLayout = new LinearLayout(this.context)).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.0f));
        this.rootLayout.setBackgroundColor(this.context.getResources().getColor(R.color.emoticon_page_bg));
        this.rootLayout.setOrientation(1);
        (this.pageContainer = new RelativeLayout(this.context)).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        this.rootLayout.addView(this.pageContainer);
        final ImageView divider = new ImageView(this.context);
        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, EmoticonUtils.dpToPx(this.context, 1)));
        this.rootLayout.addView(divider);
        (this.buttonBar = new LinearLayout(this.context)).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, EmoticonUtils.dpToPx(this.context, 45)));
        this.buttonBar.setOrientation(0);
        this.buttonBar.setBaselineAligned(false);
        this.rootLayout.addView((View)this.buttonBar);
        // Pages are built first because initButtons creates one button for each entry in pages.
        this.initPages();
        this.initButtons();
    }

    /**
     * index is a position in pages and buttons, which line up. For index 1 with three pages, pages
     * 0 and 2 are hidden and deselected, while page 1 is shown and becomes currentPage. An index
     * outside 0 to size-1 deselects everything, leaves currentPage unchanged and fires no
     * callback. Reselecting the current page still fires the callback, with the same page as both
     * arguments.
     */
    void selectPage(final int index) {
        final EmoticonPage prevPage = this.currentPage;
        for (int i = 0; i < this.buttons.size(); ++i) {
            ((EmoticonButton) this.buttons.get(i)).setSelected(i == index);
            ((EmoticonPage) this.pages.get(i)).setSelected(i == index);
            if (i == index) {
                this.currentPage = (EmoticonPage) this.pages.get(i);
                if (this.pageChangeListener != null) {
                    this.pageChangeListener.onPageChanged(this.currentPage, prevPage);
                }
            }
        }
    }

    /**
     * Updates only each recent provider; the recent page's grid reloads its list the next time
     * that page is selected.
     */
    void refreshRecent(final Emoticon emoticon) {
        for (final Object page0 : this.pages) {
            final EmoticonPage page = (EmoticonPage) page0;
            if (page.getType() == EmoticonGroupType.RECENT) {
                ((RecentEmoticonProvider) page.model.view).addRecent(emoticon);
            }
        }
    }

    private void initPages() {
        Logger2.log("initiating pages...");
        for (final EmoticonGroup model : (ArrayList<EmoticonGroup>) EmoticonManager.getInstance().groups) {
            // Groups without a view get no page, so page and button positions can be lower than
            // positions in the manager's group list.
            if (model.view == null) {
                continue;
            }
            final EmoticonPage page = new EmoticonPage(this.context, this, model);
            // Each page gets its own relay, which forwards to this view's listener.
            page.setListener(new GroupPageListener(this));
            this.pages.add(page);
            final RelativeLayout pageView = page.getView();
            // All page containers fill the same RelativeLayout on top of each other; the
            // visibility set by selectPage decides which one shows.
            pageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.pageContainer.addView((View)pageView);
        }
    }

    private void initButtons() {
        this.buttons.clear();
        for (int i = 0; i < this.pages.size(); ++i) {
            final EmoticonButton button = new EmoticonButton(this.context, i, ((EmoticonPage) this.pages.get(i)).model);
            button.setClickListener(new ButtonTagListener(this));
            this.buttons.add(button);
            final LinearLayout btnLayout = button.getLayout();
            // Width MATCH_PARENT with weight 1 gives every tab an equal share of the bar's width.
            btnLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
            this.buttonBar.addView((View)btnLayout);
            // A 1dp coloured divider follows each button, including the last one.
            final ImageView bar = new ImageView(this.context);
            bar.setBackgroundColor(this.context.getResources().getColor(R.color.emoticon_button_divide));
            bar.setLayoutParams(new LinearLayout.LayoutParams(EmoticonUtils.dpToPx(this.context, 1), ViewGroup.LayoutParams.MATCH_PARENT));
            this.buttonBar.addView((View)bar);
        }
    }

    /**
     * Returns a new list in page order; the list is empty when no page has the type.
     */
    public ArrayList getPagesByType(final EmoticonGroupType type) {
        final ArrayList list = new ArrayList();
        for (final Object page0 : this.pages) {
            final EmoticonPage page = (EmoticonPage) page0;
            if (page.getType() == type) {
                list.add((Object)page);
            }
        }
        return list;
    }

    public void restoreSelectedPage() {
        Logger2.log("Emoticon GroupPageIndex is:" + EmoticonManager.lastGroupPageIndex);
        // The stored group index is used directly as a position in pages.
        this.selectPage(EmoticonManager.lastGroupPageIndex);
    }

    public void setListener(final EmoticonViewListener emoticonViewListener) {
        this.listener = emoticonViewListener;
    }

    public void setPageChangeListener(final PageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public View getView() {
        return (View) this.rootLayout;
    }
}
