/*
 * Entry point for sending a Message2 over gtalk. sendMessage4 logs the send, picks a MessageSender
 * that matches the content type (text, audio or image), and calls its send(). Only when send()
 * returns true does it post a MessageSendingRunnable2 to the gtalk handler, which performs the
 * delivery and state updates. The constructor keeps the MessageStore and stores itself in a static
 * field.
 */
package com.belrino.tiger.xmpp;

import com.tormerio.log.Logger2;
import com.belrino.tiger.audio.AudioMessage2;
import com.belrino.tiger.audio.ImageMessageSender;
import com.belrino.tiger.audio.Message2;
import com.belrino.tiger.audio.MessageSender;
import com.belrino.tiger.audio.MessageStats;
import com.belrino.tiger.audio.TextSender;
import com.belrino.tiger.dao.MessageStore;

public class XmppMessageSender
{
    private static XmppMessageSender instance;
    XmppManager context;
    MessageStore messageStore;

    public XmppMessageSender(XmppManager context)
    {
        Logger2.log("XMPPMessageSender()");
        this.context = context;
        messageStore = MessageStore.getInstance();
        instance = this;
    }

    public boolean sendMessage4(Message2 message)
    {
        Logger2.log("sendMessage(), message = " + message);
        // The attempt is counted before the type check, so unsupported types and failed
        // preparation are also counted as sent.
        MessageStats.logSent("Gtalk", message);
        MessageSender send = null;
        // Any content type other than TEXT, AUDIO or IMAGE leaves send null, and the method
        // returns false.
        switch (message.getContent().getType())
        {
            case TEXT:
                send = new TextSender(context.getContext(), message,
                    context.getGtalkHandler());
                break;

            case AUDIO:
                send = new AudioMessage2(context.getContext(),
                    message, context.getGtalkHandler());
                break;

            case IMAGE:
                send = new ImageMessageSender(context.getContext(),
                    message, context.getGtalkHandler());
                break;
        }
        if (null != send)
        {
            // When send() returns false, the method returns false without posting anything and
            // without changing the message state.
            if (send.send())
            {
                /**
                 * being prepared successfully and being able to send.
                 */
                MessageSendingRunnable2 task = new MessageSendingRunnable2(this, message, send);
                context.getGtalkHandler().post(task);

                return true;
            }
        }
        return false;
    }
}
