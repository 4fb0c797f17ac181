/*
 * Outcome of one S3 transfer; TOKEN_EXPIRE makes FileLoaderTask fetch fresh credentials instead of
 * retrying.
 */
package com.belrino.tiger.util;

public enum TransferResult {
    SUCCESS, FAILED, TOKEN_EXPIRE;
}
