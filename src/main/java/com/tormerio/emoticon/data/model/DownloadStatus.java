/*
 * Download states, each carrying an integer code from 0 to 4 that fromCode maps back to its
 * constant.
 */
package com.tormerio.emoticon.data.model;

public enum DownloadStatus {

    Unsupported(0),
    Downloading(1),
    DownloadSuccess(2),
    DownloadFailure(3),
    Unknown(4);

    public int code;

    private DownloadStatus(final int code) {
        this.code = code;
    }

    /**
     * Scans values() in order; a code with no match, such as 7 or -1, returns null, so callers
     * must handle null.
     */
    public static DownloadStatus fromCode(final int code) {
        final DownloadStatus[] values;
        final int length = (values = values()).length;
        DownloadStatus downloadStatus;
        for (int i = 0; i < length; ++i) {
            downloadStatus = values[i];
            if (downloadStatus.code == code) {
                return downloadStatus;
            }
        }
        return null;
    }
}
