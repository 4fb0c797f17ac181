/*
 * Rebinds one PageCell to its fixed page whenever the adapter it is registered on reports a change
 * or an invalidation, so that page redraws with the current data.
 */
package com.tormerio.paging;

import android.database.DataSetObserver;

class CellDataObserver extends DataSetObserver {
    final CellPagerAdapter adapter;

    private final PageCell cell;
    private final int position;

    CellDataObserver(CellPagerAdapter adapter1, PageCell pageCell, int i) {
        super();
        this.adapter = adapter1;
        cell = pageCell;
        position = i;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        cell.bindPage(position);
    }

    @Override
    public void onInvalidated() {
        super.onInvalidated();
        cell.bindPage(position);
    }

}
