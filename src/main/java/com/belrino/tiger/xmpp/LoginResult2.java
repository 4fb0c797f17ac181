package com.belrino.tiger.xmpp;

/**
 * Expresses the result from a login
 */
public enum LoginResult2
{
    /** Login succeeded */
    SUCCESS,
    /** Login failed due to network problems **/
    NETWORK_ERROR,
    /** Login failed due to wrong user or password **/
    USER_OR_PASSWD_WRONG,    
    /** Login failed due to missing password **/
    MISSING_PASS,
    /** Login failed due to missing username **/
    MISSING_USERNAME,
    /** Login failed due to a malformed user name */
    MALFORMED_USER,
    /** The user's account is disabled */
    ACCOUNT_DISABLED,
    /** User's login requires a web login */
    WEB_LOGIN_REQUIRED,
    /** Login failed due to an invalid second factor */
    INVALID_SECOND_FACTOR
}
