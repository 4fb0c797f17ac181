package com.dialog.result;

/**
 * What a dialog action produced; the library's actions pass it on without reading it.
 */
public class DialogResult {
}
