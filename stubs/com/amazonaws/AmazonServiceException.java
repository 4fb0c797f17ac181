/*
 * Stand-in for the AWS SDK's com.amazonaws.AmazonServiceException: the storage service answered
 * with an error; getErrorCode is the service's code (for example "ExpiredToken").
 */
package com.amazonaws;

public class AmazonServiceException extends AmazonClientException {
    private final String errorCode;
    private final int statusCode;

    public AmazonServiceException(String errorCode, int statusCode) {
        super("Status Code: " + statusCode + ", Error Code: " + errorCode);
        this.errorCode = errorCode;
        this.statusCode = statusCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
