/*
 * Mutable holder shared by GtalkLoginRunnable and LoginRunnable; a null result field means that
 * half of the login has not finished yet.
 */
package com.belrino.tiger.xmpp;

/**
 * State of login
 */
class LoginState
{
	final XmppRegister owner;

    LoginState(XmppRegister xmppRegister)
    {
        super();
        this.owner = xmppRegister;
    }

    public LoginResult gvoiceResult;
    public LoginResult2 gtalkResult;
}
