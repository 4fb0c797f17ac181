/*
 * Grid adapter for one EmoticonPage. It sizes every cell from the screen dimensions and the
 * group's row and column counts, then has each Emoticon build its own view at that size. Item data
 * is read from page.items on every call, so replacing that list and notifying the adapter is
 * enough to refresh the grid.
 */
package com.tormerio.emoticon.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hitalkphone.hitalk.R;
import com.tormerio.emoticon.EmoticonUtils;
import com.tormerio.emoticon.view.Emoticon;
import com.tormerio.log.Logger2;
import com.zalrano.lion.message.EmoticonPanelBase;

public class EmoticonAdapter extends BaseAdapter {

    int cellWidth = 0;
    int cellHeight = 0;
    final EmoticonPage page;

    public EmoticonAdapter(final EmoticonPage page) {
        this.cellWidth = 0;
        this.cellHeight = 0;
        this.page = page;
        // Example: a 1080px-wide screen with 7 columns gives 1080 / 7 = 154; if 4dp converts to
        // 12px, the cell is 142px wide. Integer division drops any remainder.
        this.cellWidth = EmoticonUtils.getScreenWidth(page.context) / (page.model.downloader).getPageColumn() - EmoticonUtils.dpToPx(page.context, 4);
        final Drawable deleteButton = page.context.getResources().getDrawable(R.drawable.pagecontrol_points_normal);
        // The height budget is two fifths of the screen, less the drawable's intrinsic height and
        // 56dp, split across the rows. For example, 1920px gives 768; with a 30px drawable and
        // 168px for 56dp, 570 / 3 rows gives 190px per cell.
        this.cellHeight = (EmoticonUtils.getScreenHeight(page.context) * 2 / 5 - deleteButton.getIntrinsicHeight() - EmoticonUtils.dpToPx(page.context, 56)) / (page.model.downloader).getPageRow();
        Logger2.log("calculated softkeyboard height: " + EmoticonPanelBase.getStableKeyboardHeight(page.context));
        Logger2.log("calculated cell height: " + this.cellHeight);
    }

    public View createDeleteButton() {
        final Emoticon deleteEmoji = new Emoticon();
        deleteEmoji.setGroupId((this.page.model.downloader).getDisplayName());
        deleteEmoji.setName("Delete");
        // Built at the same cell size and with the same listener as the grid items.
        return deleteEmoji.createView(this.page.context, this.cellWidth, this.cellHeight, this.page.listener);
    }

    public int getCount() {
        return this.page.items.size();
    }

    public Object getItem(final int position) {
        if (position < this.page.items.size()) {
            return this.page.items.get(position);
        }
        // Positions past the end of the list return a new empty Emoticon instead of throwing.
        return new Emoticon();
    }

    public long getItemId(final int position) {
        return position;
    }

    /**
     * convertView is never reused; each call builds a new view.
     */
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final Emoticon node = (Emoticon) this.getItem(position);
        return node.createView(this.page.context, this.cellWidth, this.cellHeight, this.page.listener);
    }
}
