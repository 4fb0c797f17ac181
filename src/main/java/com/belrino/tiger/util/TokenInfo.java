/*
 * Carries the temporary credentials (access key, secret key, session token), the bucket name and
 * the key prefix that S3Transfer uses for one transfer. upload2 prepends key to the remote file
 * name.
 */
package com.belrino.tiger.util;

public class TokenInfo {
    final MediaFileLoaderManager manager;
    public String accessKey;
    public String bucketName;
    public String key;
    public String secretKey;
    public String securityToken;

    public TokenInfo(MediaFileLoaderManager manager) {
        this.manager = manager;
    }

    @Override
    public String toString() {
        // credentials are masked so they do not end up in logs
        return "accecss key = " + this.accessKey + ", bucket name = " + this.bucketName + ", key = " + this.key + ", secret key = " + (this.secretKey != null ? "***" : null) + ", security token = " + (this.securityToken != null ? "***" : null);
    }
}
