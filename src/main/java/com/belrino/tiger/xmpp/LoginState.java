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

    /**
     * A null field means that login half has not finished; each runnable checks the other half's
     * field.
     */
    public LoginResult gtalkResult;
    public LoginResult2 gvoiceResult;
}
