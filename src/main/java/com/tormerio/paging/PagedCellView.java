/*
 * PagedIndicatorView variant that always builds plain PageCells and saves page indexes through
 * StatsPageChangeListener.
 */
package com.tormerio.paging;

import android.content.Context;

import com.tormerio.emoticon.group.GroupConfig;
import com.tormerio.emoticon.ui.EmoticonAdapter;

public class PagedCellView extends PagedIndicatorView {


    public PagedCellView(Context context) {
        super(context);
    }

    @Override
    protected PageCell createCell(int pageNo) {
        return new PageCell();
    }

    public void setDataAndTrack(EmoticonAdapter dataSource,int firstPage, Class cellClass, GroupConfig config) {
        super.setDataSource(dataSource, firstPage, cellClass, config);
        // This listener replaces any set earlier, and a later setOnPageChangeListener call
        // replaces it in turn.
        this.setOnPageChangeListener(new StatsPageChangeListener(this, config));
    }

}
