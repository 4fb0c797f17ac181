/*
 * Stand-in for the AWS SDK's com.amazonaws.services.s3.model.PutObjectResult: the stored object's
 * ETag and content MD5.
 */
package com.amazonaws.services.s3.model;

public class PutObjectResult {
    private final String eTag;
    private final String contentMd5;

    public PutObjectResult(String eTag, String contentMd5) {
        this.eTag = eTag;
        this.contentMd5 = contentMd5;
    }

    public String getETag() {
        return eTag;
    }

    public String getContentMd5() {
        return contentMd5;
    }
}
