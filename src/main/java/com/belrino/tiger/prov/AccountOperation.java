package com.belrino.tiger.prov;

/**
 * Kind of account operation; CreateTask passes CREATE to doAuthentication.
 */
public enum AccountOperation {
    CREATE,
    BIND,
    REFRESH,
    UNBIND,
    SIGN_OUT
}
