package com.belrino.tiger.xmpp;

/**
 * IQ set that turns on Gmail new-mail notifications for this session; the server then pushes
 * new-mail IQs, which SmsPacketListener takes as the cue to fetch voice SMS.
 */
class GmailNotificationEnable extends org.b.a.b.d {
    final XmppRegister manager;

    GmailNotificationEnable(XmppRegister manager) {
        super();
        this.manager = manager;
    }

    @Override
    public String a() {
        return "<usersetting xmlns='google:setting'><mailnotifications value='true'/></usersetting>";
    }
}
