/*
 * Page-change listener that stores a page index for the configured group through EmoticonManager;
 * only a_ does anything.
 */
package com.tormerio.paging;

import android.support.v4.view.bs;

import com.tormerio.emoticon.EmoticonManager;
import com.tormerio.emoticon.group.GroupConfig;

class StatsPageChangeListener implements bs {
    final PagedCellView pagedView;
    private final GroupConfig pageConfig;

    StatsPageChangeListener(final PagedCellView pagedView1, final GroupConfig config) {

        pagedView = pagedView1;
        pageConfig = config;
    }

    @Override
    public void a(int i, float v, int i2) {
    }

    @Override
    public void a_(int i) {
        // i is saved with the config's group index, using the view's context.
        EmoticonManager.getInstance().savePageIndexes(pagedView.context, pageConfig.getGroupIndex(), i);
    }

    @Override
    public void b(int i) {
    }
}
