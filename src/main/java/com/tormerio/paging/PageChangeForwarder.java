package com.tormerio.paging;

import android.support.v4.view.bs;

/**
 * Forwards page change events to the view, which updates its page indicator,
 * and to the listener set on the view.
 */
class PageChangeForwarder implements bs {
    final PagedIndicatorView pageView;

    PageChangeForwarder(PagedIndicatorView pagedIndicatorView) {
        pageView = pagedIndicatorView;

    }

    @Override
    public void a(int i, float v, int i2) {
        if (pageView.pageChangeListener != null)
            pageView.pageChangeListener.a(i, v, i2);
    }

    /**
     * The indicator is updated before the outside listener runs, so that listener sees the new
     * current page.
     */
    @Override
    public void a_(int currentPage) {
        pageView.setCurrentPage(currentPage);

        if (pageView.pageChangeListener != null)
            pageView.pageChangeListener.a_(currentPage);
    }

    @Override
    public void b(int state) {
        if (pageView.pageChangeListener != null)
            pageView.pageChangeListener.b(state);
    }
}
