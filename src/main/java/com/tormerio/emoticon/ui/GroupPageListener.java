/*
 * Per-page listener that relays dismissal and emoticon selection from a page to the EmoticonView's
 * outer listener.
 */
package com.tormerio.emoticon.ui;

import com.tormerio.emoticon.EmoticonGroupType;
import com.tormerio.emoticon.view.Emoticon;

class GroupPageListener implements EmoticonViewListener {

    final EmoticonView owner;

    GroupPageListener(final EmoticonView owner) {
        this.owner = owner;
    }

    @Override
    public void onDismissed() {
        if (this.owner.listener != null) {
            this.owner.listener.onDismissed();
        }
    }

    @Override
    public void onEmoticonSelected(final EmoticonGroupType type, final String resource, final Object metadata) {
        final Emoticon selected = (Emoticon) metadata;
        if (this.owner.listener != null) {
            String name = null;
            if (selected.getType() == EmoticonGroupType.EMOJI) {
                name = selected.getDisplayName();
            }
            this.owner.listener.onEmoticonSelected(selected.getType(), name, selected.getMetadataList(this.owner.context));
        }
        // The emoticon is recorded as recent even when no outer listener is set.
        this.owner.refreshRecent(selected);
    }
}
