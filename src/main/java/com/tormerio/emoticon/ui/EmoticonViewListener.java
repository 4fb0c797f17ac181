/*
 * Callbacks the host receives when the panel is dismissed or an emoticon is chosen.
 */
package com.tormerio.emoticon.ui;

import com.tormerio.emoticon.EmoticonGroupType;

public interface EmoticonViewListener {
    void onDismissed();

    void onEmoticonSelected(final EmoticonGroupType p0, final String p1, final Object p2);
}
