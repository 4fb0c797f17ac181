/*
 * Shows a row of page indicators above a ViewPager of emoticon pages, sharing state with the
 * package's adapter, observers and listeners through package-private fields. setDataSource builds
 * everything: it computes the page count from the adapter size and grid config, creates the
 * indicators, and attaches a CellPagerAdapter backed by the cells cache. Page changes reported by
 * the pager reach setCurrentPage through PageChangeForwarder. Data changes go through
 * PagerDataObserver, which recounts pages and rebuilds the indicators.
 */
package com.tormerio.paging;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.bs;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tormerio.emoticon.EmoticonUtils;
import com.tormerio.emoticon.group.GroupConfig;
import com.tormerio.emoticon.ui.EmoticonAdapter;
import com.tormerio.log.Logger2;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class PagedIndicatorView extends LinearLayout {
    EmoticonAdapter dataSource;
    GroupConfig pageConfig;

    /**
     * Page cells keyed by page index. CellPagerAdapter reuses them, and setDataSource clears them.
     */
    final SparseArray cells = new SparseArray();

    private Class cellClass;
    protected Context context;

    CellPagerAdapter pagerAdapter;
    private PagerDataObserver dataObserver;

    /**
     * refreshIndicators recomputes pageCount, and CellPagerAdapter reports it as its count.
     */
    int pageCount;
    private int currentPage;

    ViewPager viewPager;
    private LinearLayout indicatorLayout;

    /**
     * Per-page indicator overrides keyed by page index; setPageControlImage falls back to the
     * shared drawables when a page has none.
     */
    @SuppressLint("UseSparseArrays")
    private final HashMap inactiveDrawables = new HashMap();

    private final HashMap activeDrawables = new HashMap();

    private Drawable inactiveIndicator;
    private Drawable activeIndicator;

    /**
     * Held in page order, so an index into this list is a page index.
     */
    private ArrayList indicatorViews = new ArrayList();

    bs pageChangeListener;
    PageControlClickListener clickListener;

    public PagedIndicatorView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Rebuilds the indicators from scratch, so dataSource, pageConfig and indicatorLayout must
     * already be set. Each view is added to indicatorViews before updatePageIndicator looks it up
     * by index. New views carry no click listeners, so setPageControlClickable must be called
     * again to keep them clickable.
     */
    final void refreshIndicators() {
        indicatorViews.clear();
        pageCount = getPagesCount();
        indicatorLayout.removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            ImageView imageView = new ImageView(getContext());
            LayoutParams imageParams = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            imageView.setImageDrawable(i == currentPage ? activeIndicator : inactiveIndicator);
            indicatorLayout.addView(imageView, imageParams);
            indicatorViews.add(imageView);
            updatePageIndicator(i, activeIndicator, inactiveIndicator);
        }
    }

    /**
     * Restyles only the previous and the new indicator; moving from page 0 to page 2 redraws
     * indicators 0 and 2, and the same page again changes nothing.
     */
    final void setCurrentPage(int newIndex) {
        if (currentPage != newIndex) {
            int oldIndex = currentPage;
            currentPage = newIndex;
            setPageControlImage(oldIndex);
            setPageControlImage(newIndex);
        }
    }

    /**
     * Rounds up: 45 emoticons on a 3 by 7 grid with a delete button give 20 per page and
     * ceil(2.25) = 3 pages.
     */
    private int getPagesCount() {
        final int DefaultEmoticonCount = dataSource.getCount();
        final int EmoticonPerPage = pageConfig.getPageRow() * pageConfig.getPageColumn();
        int indexPerPage = pageConfig.isDeleteButton() ? (EmoticonPerPage - 1) : EmoticonPerPage;
        return (int) Math.ceil((float) DefaultEmoticonCount / (indexPerPage));
    }

    private void setPageControlImage(int pageIndex) {
        Drawable indicator;

        if (pageIndex == currentPage) {
            if ((indicator = (Drawable) activeDrawables.get(pageIndex)) == null) {
                indicator = activeIndicator;
            }
        } else {
            if ((indicator = (Drawable) inactiveDrawables.get(pageIndex)) == null) {
                indicator = inactiveIndicator;
            }
        }
        Logger2.log("setting page indicator: " + pageIndex + " drawalbe:" + indicator.toString() + " arraysize: " + indicatorViews.size());
        ((ImageView) indicatorViews.get(pageIndex)).setImageDrawable(indicator);
    }


    /**
     * Creates a cell by reflection through cellClass's no-argument constructor. Exceptions are
     * swallowed, so the result is null when cellClass is null or construction fails.
     */
    protected PageCell createCell(int pageNo) {
        PageCell cell = null;

        if (cellClass != null)
            try {
                cell = (PageCell) cellClass.newInstance();
                cell.initialize(context, pageConfig, dataSource);
            } catch (Exception e) {
                //--ignore
            }

        return cell;
    }

    /**
     * Only position is used; the drawable comes from setPageControlImage's lookups, not from the
     * arguments.
     */
    public void updatePageIndicator(int position, Drawable active, Drawable inactive) {
        setPageControlImage(position);
    }

    //--change the data source and show the given first page
    public void setDataSource(EmoticonAdapter dataSource, int firstPage, Class cellClass, GroupConfig pageConfig) {
        // Set before refreshIndicators, so firstPage's indicator starts active.
        currentPage = firstPage;
        this.cellClass = cellClass;
        // The observer leaves the old adapter before the reference is replaced, so the old adapter
        // no longer rebuilds this view.
        if (this.dataSource != null && dataObserver != null)
            this.dataSource.unregisterDataSetObserver(dataObserver);
        this.dataSource = dataSource;
        this.pageConfig = pageConfig;

        // The shared indicator drawables are loaded once and kept across later calls.
        if (inactiveIndicator == null)
            inactiveIndicator = EmoticonUtils.getViewPagerControlIcon(context);

        if (activeIndicator == null)
            activeIndicator = EmoticonUtils.getViewPagerSelectedIcon(context);

        removeAllViews();

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        indicatorLayout = new LinearLayout(getContext());

        LayoutParams indicatorParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, EmoticonUtils.dpToPx(context, 12));
        indicatorParams.setMargins(0, EmoticonUtils.dpToPx(context, 10), 0, 0);
        indicatorParams.gravity = Gravity.CENTER_HORIZONTAL;
        indicatorLayout.setLayoutParams(indicatorParams);
        refreshIndicators();

        // Cached cells were initialized with the previous adapter and config, so they are dropped
        // and recreated on demand.
        cells.clear();
        pagerAdapter = new CellPagerAdapter(this);
        dataObserver = new PagerDataObserver(this);
        dataSource.registerDataSetObserver(dataObserver);

        viewPager = new ViewPager(getContext());
        viewPager.setAdapter(pagerAdapter);
        // The forwarder is attached after this call, so the jump to firstPage is not forwarded;
        // currentPage already holds it.
        viewPager.setCurrentItem(firstPage);
        viewPager.setOnPageChangeListener(new PageChangeForwarder(this));

        addView(indicatorLayout);
        addView(viewPager);

    }


    /**
     * Returns null when the current page's cell has not been created.
     */
    public PageCell getCurrentCell() {
        return (PageCell) cells.get(viewPager.getCurrentItem());
    }

    public int getCurrentItemIndex() {
        return viewPager.getCurrentItem();
    }

    /**
     * Indexes outside 0 to pageCount - 1 are ignored.
     */
    public void setCurrentItem(int index) {
        if (index >= 0 && index < pageCount) {
            viewPager.setCurrentItem(index);
        }
    }

    public void setOnPageChangeListener(bs listener) {
        this.pageChangeListener = listener;
    }

    public void setOnPageControlClickListenner(PageControlClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Each indicator gets a listener bound to its own index; false removes the listeners.
     */
    public void setPageControlClickable(boolean b) {
        for (int i = 0; i < indicatorViews.size(); i++) {
            ImageView tmpImgView = (ImageView) indicatorViews.get(i);
            tmpImgView.setClickable(b);
            if (b) {
                tmpImgView.setOnClickListener(new IndicatorClickListener(this, i));
            } else {
                tmpImgView.setOnClickListener(null);
            }
        }
    }

    public void setPageControlVisable(boolean b) {
        if(b) {
            indicatorLayout.setVisibility(View.VISIBLE);
        } else {
            indicatorLayout.setVisibility(View.GONE);
        }
    }
}
