package com.tormerio.http;

/** Request methods of an HttpConnection. */
public enum HttpMethod {
    GET,
    POST
}
