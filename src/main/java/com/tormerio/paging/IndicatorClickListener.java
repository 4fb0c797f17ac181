/*
 * Click handler for one page indicator: it moves the pager to that indicator's page, then passes
 * the position to the view's PageControlClickListener if one is set.
 */
package com.tormerio.paging;

import android.view.View;

class IndicatorClickListener implements View.OnClickListener {
    final PagedIndicatorView pageView;
    private final int position;

    IndicatorClickListener(final PagedIndicatorView pagedIndicatorView, final int i) {
        pageView = pagedIndicatorView;
        position = i;
    }

    @Override
    public void onClick(View v) {
        pageView.viewPager.setCurrentItem(position);
        if(pageView.clickListener != null) {
            pageView.clickListener.onPageControlClick(position);
        }
    }
}
