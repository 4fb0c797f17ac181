/*
 * Stand-in for the AWS SDK's com.amazonaws.services.s3.model.ObjectMetadata: length, type and ETag
 * of a stored object.
 */
package com.amazonaws.services.s3.model;

public class ObjectMetadata {
    private long contentLength;
    private String contentType;
    private String eTag;

    /**
     * Values are fixed at construction here; the SDK's class has a no-argument constructor and
     * setters.
     */
    public ObjectMetadata(long contentLength, String contentType, String eTag) {
        this.contentLength = contentLength;
        this.contentType = contentType;
        this.eTag = eTag;
    }

    public long getContentLength() {
        return contentLength;
    }

    public String getContentType() {
        return contentType;
    }

    public String getETag() {
        return eTag;
    }

    @Override
    public String toString() {
        return "ObjectMetadata{length=" + contentLength + ", type=" + contentType + ", eTag=" + eTag + "}";
    }
}
