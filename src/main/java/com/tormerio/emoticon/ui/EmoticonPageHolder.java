/*
 * Holds the view side of one group page: a RelativeLayout container filled by a PagedCellView that
 * lays out the adapter's cells. The starting page and the restored position come from the static
 * indexes in EmoticonManager. Showing a page writes the current group and page index back through
 * savePageIndexes.
 */
package com.tormerio.emoticon.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hitalkphone.hitalk.R;
import com.tormerio.emoticon.EmoticonManager;
import com.tormerio.emoticon.group.GroupConfig;
import com.tormerio.paging.PageCell;
import com.tormerio.paging.PagedCellView;
import com.tormerio.log.Logger2;

public class EmoticonPageHolder {

    /**
     * Used only for the log line in the constructor.
     */
    private Object data;
    private GroupConfig group;
    private PagedCellView pager;
    private RelativeLayout container;
    private Context context;

    public EmoticonPageHolder(final Context context, final GroupConfig group) {
        this.context = context;
        this.data = group.getEmoticonType();
        Logger2.log("initiating group page, type is: " + data.toString());
        this.group = group;
        container = new RelativeLayout(this.context);
        container.setBackgroundColor(this.context.getResources().getColor(R.color.emoticon_page_bg));
        pager = new PagedCellView(this.context);
        pager.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(pager);
    }

    public RelativeLayout getContainer() {
        return container;
    }

    public void setAdapter(final EmoticonAdapter adapter) {
        Logger2.log("setting adapter....");
        // Opens at the remembered page index held in EmoticonManager, a single value shared by all
        // groups.
        pager.setDataAndTrack(adapter, EmoticonManager.lastViewPageIndex, (Class) PageCell.class, (GroupConfig) group);
    }

    public void setPageControlVisible(final boolean visible) {
        pager.setPageControlVisable(visible);
    }

    public void setVisible(final boolean visible) {
        if (visible) {
            container.setVisibility(View.VISIBLE);
            // The page is restored only if this group was the one last shown; otherwise the pager
            // keeps its own position. Restoring comes first so that the save below records the
            // restored position.
            if (EmoticonManager.lastGroupPageIndex == group.getGroupIndex()) {
                pager.setCurrentItem(EmoticonManager.lastViewPageIndex);
            }
            EmoticonManager.getInstance().savePageIndexes(context, group.getGroupIndex(), pager.getCurrentItemIndex());
        }
        else {
            container.setVisibility(View.GONE);
        }
    }
}
