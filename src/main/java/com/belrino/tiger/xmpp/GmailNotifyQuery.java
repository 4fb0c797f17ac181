/*
 * Supplies the fixed child element of an IQ query in the google:mail:notify namespace with
 * q='is:unread'; XmppRegister.registerGoogleSmsFilter sends it after connecting.
 */
package com.belrino.tiger.xmpp;

class GmailNotifyQuery extends org.b.a.b.d {
        
        final XmppRegister manager;
        
        GmailNotifyQuery(XmppRegister manager) {
            super();
            this.manager = manager;
        }

        @Override
        public String a() {
            String query = "<query xmlns='google:mail:notify' q='is:unread'/>";
            return query;
        }

}
