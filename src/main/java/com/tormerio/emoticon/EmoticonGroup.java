/*
 * Bundles one emoticon group's config entry, its GroupConfig and the provider built for its type,
 * together with the EmoticonManager that created it.
 */
package com.tormerio.emoticon;

import com.tormerio.emoticon.group.GroupConfig;
import com.tormerio.emoticon.group.GroupEntry;
import com.tormerio.emoticon.provider.EmoticonProvider;

/**
 * Emoticon Group.
 *
 */
public class EmoticonGroup {

    final EmoticonManager manager;

    /**
     * Stays null for group types that get no provider, such as ANIMATED_STICKER.
     */
    public EmoticonProvider view;
    public GroupConfig downloader;
    public GroupEntry groupInfo;

    public EmoticonGroup(EmoticonManager manager) {
        super();
        this.manager = manager;
    }

}
