/*
 * Builds one page of an emoticon grid: a vertical container of rows, each filled with views from
 * EmoticonAdapter, separated by weighted spacers, with an optional delete button in the last slot.
 * initialize must run before getView or bindPage, because it creates the container and stores the
 * config and adapter they read.
 */
package com.tormerio.paging;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tormerio.emoticon.EmoticonUtils;
import com.tormerio.emoticon.group.GroupConfig;
import com.tormerio.emoticon.ui.EmoticonAdapter;

public class PageCell {
    private LinearLayout container;

    private Context context;
    private GroupConfig pageConfig;
    private EmoticonAdapter dataSource;

    protected boolean enabled;

    public int index;

    public PageCell() {
        // index stays -1 until CellPagerAdapter assigns the page position.
        index = -1;
        enabled = true;
    }


    /**
     * Height 0 with weight 1 makes the spacers split the leftover vertical space equally, while
     * rows keep their wrapped height with weight 0.
     */
    private View createDivider(){
        LinearLayout cell = new LinearLayout(container.getContext());
        LinearLayout.LayoutParams cellparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
        cellparams.setMargins(EmoticonUtils.dpToPx(context, 3),0,EmoticonUtils.dpToPx(context, 3),0);
        cell.setLayoutParams(cellparams);
        return cell;
    }

    public View getView() {
        return container;
    }

    public void initialize(Context context, GroupConfig config, EmoticonAdapter adapter) {
        this.context = context;
        this.pageConfig = config;
        this.dataSource = adapter;
        container = new LinearLayout(this.context);
        container.setOrientation(LinearLayout.VERTICAL);
    }

    public void bindPage(Object id) {
        //--clear old views
        container.removeAllViews();

        // id must be an Integer page index; anything else fails the cast.
        int i = (Integer) id;
        int emoticonIndex;
        int rowCount = pageConfig.getPageRow();
        int columnCount = pageConfig.getPageColumn();
        // viewCount is the number of adapter items per page, and the delete button takes one slot.
        // For example, 3 rows by 7 columns with a delete button give 20.
        int viewCount = rowCount * columnCount;
        if(pageConfig.isDeleteButton()){
            viewCount = viewCount-1;
        }
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) { //row
            LinearLayout row = new LinearLayout(container.getContext());
            LinearLayout.LayoutParams rowparams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
            rowparams.setMargins(EmoticonUtils.dpToPx(context, 3),0,EmoticonUtils.dpToPx(context, 3),0);
            row.setLayoutParams(rowparams);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setOrientation(LinearLayout.HORIZONTAL);

            for (int colIndex = 0; colIndex < columnCount; colIndex++) { //col View
                emoticonIndex = rowIndex * columnCount + colIndex;
                // The delete button goes in the slot numbered viewCount, which is the last cell of
                // the last row.
                if(pageConfig.isDeleteButton() && emoticonIndex == viewCount){
                    row.addView(dataSource.createDeleteButton());
                } else {
                    // Items run on consecutively across pages. With 20 per page, slot 5 of page 2
                    // shows adapter position 45.
                    row.addView(dataSource.getView(i * viewCount + emoticonIndex, new View(context), null));
                }
            }
            // A spacer goes above each row and one more after the last row, giving rowCount + 1
            // spacers.
            container.addView(createDivider());
            container.addView(row);
        }
        container.addView(createDivider());
    }

}
