/*
 * Builds one tab in the emoticon button bar: a horizontal, centred layout that holds the group's
 * icon in one RelativeLayout and its display name in another. The layout is tagged with the tab's
 * index and carries a ButtonClickRelay, which forwards clicks to whatever listener
 * setClickListener installed. setSelected switches the background colour and the icon between the
 * group's normal and selected drawables.
 */
package com.tormerio.emoticon.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hitalkphone.hitalk.R;
import com.tormerio.emoticon.EmoticonGroup;
import com.tormerio.emoticon.EmoticonUtils;

public class EmoticonButton {

    private Context context;
    private LinearLayout layout;
    private EmoticonGroup group;
    private ImageView icon;
    private TextView title;
    View.OnClickListener clickListener;

    public EmoticonButton(final Context context, final int index, final EmoticonGroup group) {
        this.group = group;
        this.context = context;
        (this.layout = new LinearLayout(this.context)).setOrientation(0);
        // Orientation 0 is horizontal, and gravity 17 centres the children on both axes.
        this.layout.setGravity(17);
        final RelativeLayout viewItemLayout = new RelativeLayout(this.context);
        final RelativeLayout txtItemLayout = new RelativeLayout(this.context);
        // One params instance is shared by both item layouts and the title
        final LinearLayout.LayoutParams lyp1 = new LinearLayout.LayoutParams(-2, -2);
        lyp1.gravity = 17;
        viewItemLayout.setLayoutParams((ViewGroup.LayoutParams)lyp1);
        // lyp1 is shared, so this 4dp left margin also applies to viewItemLayout and the
        // title.
        lyp1.setMargins(EmoticonUtils.dpToPx(this.context, 4), 0, 0, 0);
        txtItemLayout.setLayoutParams((ViewGroup.LayoutParams)lyp1);
        (this.icon = new ImageView(this.context)).setBackgroundDrawable(this.group.downloader.getIcon());
        final RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(-2, -2);
        iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.icon.setLayoutParams((ViewGroup.LayoutParams)iconParams);
        viewItemLayout.addView(this.icon);
        (this.title = new TextView(this.context)).setTextSize(1, 16.0f);
        this.title.setText((CharSequence)this.group.downloader.getDisplayName());
        this.title.setLayoutParams((ViewGroup.LayoutParams)lyp1);
        txtItemLayout.addView(this.title);
        this.layout.addView(viewItemLayout);
        this.layout.addView(txtItemLayout);
        // A boxed Integer tag; ButtonTagListener parses its string form back into the page index.
        this.layout.setTag((Object)index);
        // The relay reads clickListener on each click, so it can be installed once here while the
        // listener is set or replaced later.
        this.layout.setOnClickListener((View.OnClickListener)new ButtonClickRelay(this));
    }

    public LinearLayout getLayout() {
        return this.layout;
    }

    public void setClickListener(final View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * EmoticonView calls this for every tab on each page change, so only the chosen tab shows the
     * pressed colour and the selected icon.
     */
    public void setSelected(final boolean isSelected) {
        if (isSelected) {
            this.layout.setBackgroundColor(this.context.getResources().getColor(R.color.emoticon_button_pressed_bg));
            this.icon.setBackgroundDrawable(this.group.downloader.getSelectedIcon());
        }
        else {
            this.layout.setBackgroundColor(this.context.getResources().getColor(R.color.emoticon_button_bg));
            this.icon.setBackgroundDrawable(this.group.downloader.getIcon());
        }
    }
}
