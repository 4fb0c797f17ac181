/*
 * Supplies ViewPager pages from PagedIndicatorView's cells cache. The first time a page is
 * requested, a PageCell is created, initialized, bound and cached; after that the cached cell is
 * rebound. The page count is the view's pageCount.
 */
package com.tormerio.paging;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

class CellPagerAdapter extends PagerAdapter {
    final PagedIndicatorView pageView;

    CellPagerAdapter(PagedIndicatorView pagedIndicatorView) {

        super();
        this.pageView = pagedIndicatorView;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PageCell pageCell = (PageCell) pageView.cells.get(position);

        if (pageCell == null) {
            pageCell = pageView.createCell(position);
            if (pageCell != null) {
                pageCell.index = position;
                pageCell.initialize(pageView.context, pageView.pageConfig, pageView.dataSource);
                pageCell.bindPage(position);
                pageView.cells.put(position, pageCell);
            }
        } else {
            pageCell.bindPage(position);
        }

        // A CellDataObserver is registered on every request, so later data changes rebind this
        // page.
        pageView.dataSource.registerDataSetObserver(new CellDataObserver(this, pageCell, position));

        ((ViewPager) container).addView(pageCell.getView(), 0);

        // The cell's view also serves as the key object, which isViewFromObject compares by
        // identity.
        return pageCell.getView();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        // The cell stays cached, so the page is rebuilt from it when it is requested again.
        container.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public int getCount() {
        return pageView.pageCount;
    }
}
