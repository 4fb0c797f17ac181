/*
 * Keeps the indicator row and the pager in step with the emoticon adapter when its data changes.
 */
package com.tormerio.paging;

import android.database.DataSetObserver;

import com.tormerio.log.Logger2;

class PagerDataObserver extends DataSetObserver {
    final PagedIndicatorView pageView;

    PagerDataObserver(PagedIndicatorView pagedIndicatorView) {
        super();
        this.pageView = pagedIndicatorView;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        // Pages are recounted first because the pager reads getCount, which returns pageCount,
        // during notifyDataSetChanged.
        pageView.refreshIndicators();
        pageView.pagerAdapter.notifyDataSetChanged();
        Logger2.log("this.adapter:"+pageView.pagerAdapter.getCount());
    }

    @Override
    public void onInvalidated() {
        super.onInvalidated();
    }


}
