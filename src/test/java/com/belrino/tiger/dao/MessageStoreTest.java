/*
 * Feeds received text messages straight into MessageStore and reads them back through the engine's
 * ContactManager. It checks that they group into one thread per sender, that the unread total
 * drops when a thread is read, and that deleting a thread removes only that thread's messages.
 * Search order is checked last, with timestamps far apart.
 */
package com.belrino.tiger.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belrino.tiger.SdkTestSupport;
import com.belrino.tiger.api.CallType;
import com.belrino.tiger.api.ContactManager;
import com.belrino.tiger.api.HistoryItem;
import com.belrino.tiger.api.MessageStatus;
import com.belrino.tiger.api.PhoneEngine;
import com.belrino.tiger.api.PhoneType;
import com.belrino.tiger.audio.Message2;
import com.belrino.tiger.audio.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import stubserver.ProvisioningService;

/**
 * The message store under the chat screens: messages kept per contact, one thread per contact
 * with the newest message and its unread count, reading and deleting a conversation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageStoreTest {

    /**
     * The signed-up number, used as the recipient of every message that received() builds.
     */
    private static final String ME = "+14155550100";

    /**
     * Builds an incoming SIP text message that has already succeeded. Its uuid comes from the
     * time, so two messages with the same time count as one message, which the duplicate insert
     * below relies on.
     */
    private static Message2 received(String from, String text, long time) {
        Message2 message = new Message2(PhoneType.SIP_PHONE, CallType.SIP_TO_SIP, from, ME,
                new TextMessage(text), false, MessageStatus.SUCCESS);
        message.setCreateTime(time);
        message.setUuid("uuid-" + time);
        return message;
    }

    @Test
    public void messagesMakeThreadsWithUnreadCountsUntilReadOrDeleted() {
        ProvisioningService.reset();
        SdkTestSupport.prepareDevice();
        SdkTestSupport.startSdk();
        SdkTestSupport.signUp(ME);
        MessageStore store = MessageStore.getInstance();
        ContactManager messages = PhoneEngine.getInstance().getContactManager();

        // Two messages come from 111 and one from 122, so 122's thread holds the newest message
        // (time 3000) and 111's thread holds two messages.
        store.insertMessage(received("+14155550111", "hi", 1000L));
        store.insertMessage(received("+14155550111", "there", 2000L));
        store.insertMessage(received("+14155550122", "yo", 3000L));
        // the same receipt id again is the same message, not a new one
        assertEquals(-1L, store.insertMessage(received("+14155550122", "yo", 3000L)));

        ArrayList threads = messages.getContacts(false);
        assertEquals(2, threads.size());
        HistoryItem newest = (HistoryItem) threads.get(0);
        assertEquals("yo", newest.number);
        HistoryItem first = (HistoryItem) threads.get(1);
        assertEquals("there", first.number);
        assertEquals(2, first.kind);
        // 3 is the unread total over both threads: 2 from 111 plus 1 from 122.
        assertEquals(3, messages.getContactCount());

        ArrayList history = messages.getHistory(first.contact, 10, 0);
        assertEquals(2, history.size());
        // Index 0 is the earlier "hi", so this history lists oldest first.
        assertEquals("hi", ((Message2) history.get(0)).getContent().toString());

        // After addContact on 111's thread, the count falls from 3 to 1, so that thread's two
        // messages no longer count as unread.
        messages.addContact(first.contact);
        assertEquals(1, messages.getContactCount());

        messages.removeContact(first.contact);
        // The deletion completes asynchronously, hence the wait; the other thread and its single
        // message stay.
        SdkTestSupport.waitFor(() -> messages.getHistory(first.contact, 10, 0).isEmpty(), 5000);
        assertEquals(1, messages.getContacts(false).size());
        assertTrue(messages.getHistory(newest.contact, 10, 0).size() == 1);

        // search results come oldest first, also for messages more than 24.8 days apart
        store.insertMessage(received("+14155550133", "hello old", 4000L));
        // 3,000,000,000 ms exceeds Integer.MAX_VALUE, so the expected order only holds if the
        // times are compared as longs.
        store.insertMessage(received("+14155550144", "hello new", 3_000_000_000L));
        ArrayList found = messages.searchContacts("hello");
        assertEquals("hello old", ((HistoryItem) found.get(0)).number);
        assertEquals("hello new", ((HistoryItem) found.get(1)).number);
    }
}
