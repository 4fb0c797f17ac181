/*
 * Ties one emoticon group to its page on screen. It takes the group's emoticon list, wraps it in
 * an EmoticonAdapter, and installs that adapter in an EmoticonPageHolder whose container is the
 * visible view. Recent-type groups hide the page control and swap in a fresh list from the
 * provider each time they are selected.
 */
package com.tormerio.emoticon.ui;

import android.content.Context;
import android.widget.RelativeLayout;

import com.tormerio.emoticon.EmoticonGroup;
import com.tormerio.emoticon.EmoticonGroupType;

import java.util.ArrayList;

public class EmoticonPage {

    protected Context context;
    protected EmoticonPageHolder pageView;
    private EmoticonAdapter adapter;
    protected EmoticonViewListener listener;
    /**
     * EmoticonAdapter reads this on every call, so assigning a new list here changes what the grid
     * shows after notifyDataChanged.
     */
    ArrayList items;
    protected EmoticonGroup model;
    public final EmoticonView owner;

    public EmoticonPage(final Context context, final EmoticonView owner, final EmoticonGroup model) {
        this.context = context;
        this.owner = owner;
        this.model = model;
        this.items = (model.view).getEmoticons();
        this.pageView = new EmoticonPageHolder(this.context, model.downloader);
        // Created after context and model are set, because the adapter constructor reads both
        // through this page.
        this.adapter = new EmoticonAdapter(this);
        (this.pageView).setAdapter(this.adapter);
        if ((model.downloader).getEmoticonType() == EmoticonGroupType.RECENT) {
            (this.pageView).setPageControlVisible(false);
        }
    }

    public String getName() {
        return (this.model.downloader).getGroupName();
    }

    /**
     * url is not used; the group's provider is given the downloaded path and the grid is redrawn.
     */
    public void updateItem(final String url, final String path) {
        (this.model.view).onDownloaded(path);
        this.notifyDataChanged();
    }

    public void setSelected(final boolean isSelected) {
        if (isSelected && (this.model.downloader).getEmoticonType() == EmoticonGroupType.RECENT) {
            this.items = (model.view).getEmoticons();
            this.notifyDataChanged();
        }
        (this.pageView).setVisible(isSelected);
    }

    public void setListener(final EmoticonViewListener listener) {
        this.listener = listener;
    }

    public void notifyDataChanged() {
        (this.adapter).notifyDataSetChanged();
    }

    public EmoticonGroupType getType() {
        return (this.model.downloader).getEmoticonType();
    }

    public RelativeLayout getView() {
        return (this.pageView).getContainer();
    }
}
