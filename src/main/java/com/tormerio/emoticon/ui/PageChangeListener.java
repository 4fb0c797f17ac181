/*
 * Receives the newly selected page first and the previously selected page second; the second is
 * null on the first selection.
 */
package com.tormerio.emoticon.ui;

public interface PageChangeListener {
    void onPageChanged(final EmoticonPage p0, final EmoticonPage p1);
}
