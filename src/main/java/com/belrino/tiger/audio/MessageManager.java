/*
 * A process-wide singleton that serves the ContactManager interface from the message store and the
 * thread DAO. It reads history and threads, searches, marks messages read, deletes conversations
 * with their files and starts downloads. File deletion and downloads run on new threads through
 * the small Runnable tasks, while database updates happen on the caller's thread first. A download
 * start records the new state before it spawns its thread, so a repeated call on the same message
 * returns early. Avatars go through the shared PhotoLoader.
 */
package com.belrino.tiger.audio;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.ContactManager;
import com.belrino.tiger.api.ConversationInfo;
import com.belrino.tiger.api.HistoryItem;
import com.belrino.tiger.api.AudioMessage;
import com.belrino.tiger.api.IContactBase;
import com.belrino.tiger.api.ImageMessage;
import com.belrino.tiger.api.MessageListener;
import com.belrino.tiger.api.MessageStatus;
import com.belrino.tiger.api.MessageType;
import com.belrino.tiger.api.PhoneType;
import com.belrino.tiger.dao.MessageStore;
import com.belrino.tiger.dao.MessageThreadDao;
import com.belrino.tiger.phone.PhoneRouter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class MessageManager implements ContactManager {

    private static MessageManager instance = null;

    private PhotoLoader photoLoader;
    private MessageStore database;

    private MessageManager(Context context) {
        database = MessageStore.getInstance();
        photoLoader = PhotoLoader.getInstance(context);
    }

    /**
     * Creates the singleton lazily. Only the first caller's Context is used and later arguments
     * are ignored. The method is synchronized, so concurrent first calls cannot build two
     * instances.
     */
    public static synchronized MessageManager getInstance(Context context) {
        if (null == instance) {
            instance = new MessageManager(context);
        }
        return instance;
    }

    /**
     * Returns the instance without creating it, so it is null until getInstance has run once.
     */
    public static synchronized MessageManager peekInstance() {
        return instance;
    }

    @Override
    public ArrayList getHistory(IContactBase contact, int offset, long timestamp) {
        ArrayList historyItems = database.getContactMessages(contact.getId(), offset, timestamp);
        // The list from getContactMessages is reversed in place, so callers get the opposite of
        // the store's order.
        Collections.reverse(historyItems);
        return historyItems;
    }

    @Override
    public ArrayList getContacts(boolean result) {
        MessageThreadDao collection = MessageThreadDao.getInstance();
        ArrayList threads = collection.getThreads(result);
        return threads;
    }

    @Override
    public ArrayList searchContacts(String target) {
        MessageThreadDao dao = MessageThreadDao.getInstance();
        ArrayList results = new ArrayList();
        Map mapContact2UnreadCount = new HashMap();
        ArrayList threadsContacts = new ArrayList();
        ArrayList threads = dao.getThreads(false);
        Iterator iterator = threads.iterator();
        while (iterator.hasNext()) {
            HistoryItem thread = (HistoryItem) iterator.next();
            mapContact2UnreadCount.put(thread.contact.getId(), thread.kind);
            threadsContacts.add(thread.contact);
        }

        ArrayList searchTextMessagesMatchingItems = database.searchTextMessages(target);
        Iterator iterator2 = searchTextMessagesMatchingItems.iterator();
        while (iterator2.hasNext()) {
            HistoryItem item = (HistoryItem) iterator2.next();
            item.kind = (Integer) mapContact2UnreadCount.get(item.contact.getId());
            results.add(item);
            if (threadsContacts.contains(item.contact)) {
                threadsContacts.remove(item.contact);
            }
        }
        Logger2.debug("mapContact2UnreadCount.size = " + mapContact2UnreadCount.size());
        Iterator iterator3 = threads.iterator();
        while (iterator3.hasNext()) {
            HistoryItem threadItem = (HistoryItem) iterator3.next();
            if (threadsContacts.contains(threadItem.contact)) {
                String name = threadItem.contact.getName();
                // The match is a case-insensitive substring test using English locale rules, so it
                // does not vary with the device locale. Contacts with a null name are skipped.
                if (name != null && name.toLowerCase(Locale.ENGLISH).contains(target.toString().toLowerCase(Locale.ENGLISH))) {
                    results.add(threadItem);
                }
            }
        }
        // The mixed text hits and name-matched threads are ordered by HistoryItem's natural
        // ordering.
        Collections.sort(results);
        return results;
    }

    @Override
    public void loadAvatar(ImageView imagePhoto, String uri, int displaySize) {
        photoLoader.loadThumbnail2(imagePhoto, uri);

    }

    @Override
    public int getContactCount() {
        MessageThreadDao collection = MessageThreadDao.getInstance();
        int count = collection.getUnReadCount2();
        return count;

    }

    @Override
    public void addListener(MessageListener listener) {
        database.addListener(listener);
    }

    @Override
    public void removeListener(MessageListener listener) {
        database.removeListener(listener);
    }

    @Override
    public void addContact(IContactBase iContactBase) {
        // Marks every message of the contact read, then disconnects the SIP phone.
        // PhoneRouter.peekInstance means the router must already exist.
        Logger2.debug("makeRead(), contact = " + iContactBase);
        database.markContactMessagesRead(iContactBase.getId());
        PhoneRouter.peekInstance().disconnectPhone(PhoneType.SIP_PHONE);
    }

    @Override
    public void removeContact(IContactBase iContactBase) {
        // The messages are read, with -1 for offset and timestamp, before the conversation rows
        // are deleted, because the file paths come from those records. The files are then removed
        // on a new thread while the deletion goes on here.
        ArrayList contactMessages = database.getContactMessages(iContactBase.getId(), -1, -1);
        new Thread(new DeleteFilesTask(this, contactMessages)).start();
        database.deleteConversation(iContactBase.getId());
    }

    @Override
    public void removeEmails(ConversationInfo info) {
        // Files go first, while the message still carries their paths, then the row is deleted.
        // Both steps run on the caller's thread.
        deleteMessageFiles(info);
        database.deleteMessage(info);
    }

    @Override
    public void syncEmails(ConversationInfo info) {
        // Marks this single received message read, then disconnects the SIP phone the same way
        // addContact does.
        Logger2.debug("makeRead(), message = " + info);
        database.markReceivedMessageRead(info);
        PhoneRouter.peekInstance().disconnectPhone(PhoneType.SIP_PHONE);
    }

    @Override
    public void clearEmails(ConversationInfo conversation) {
        // Starts fetching an image or audio message's content. It returns at once while the state
        // shows a transfer in progress. Content types other than image and audio are ignored.
        Logger2.debug("download(), message state = " + conversation.getState());

        if (MessageStatus.DOWNLOADING == conversation.getState() || MessageStatus.RECEIVING == conversation.getState()) {
            Logger2.debug("message state is DOWNLOADING or RECEIVING, do nothing");
            return;
        }

        if (MessageType.IMAGE == conversation.getContent().getType()) {
            ImageContent content = (ImageContent) conversation.getContent();
            // The empty branches fall through. A missing thumbnail path or a missing caption path
            // means something is left to fetch; with both set, the method returns.
            if (TextUtils.isEmpty(content.getThumbnailPath())) {
            } else if (TextUtils.isEmpty(content.getCaption())) {
            } else {
                Logger2.debug("download(), both thumbnail and photo are downloaded, do nothing");
                return;
            }

            // Example: a remote path is present but the height is 0. The method logs and ends
            // without changing state or starting a thread.
            if (TextUtils.isEmpty(content.getFullImageRemotePath())
                    || content.getWidth() == 0 || content.getHeight() == 0) {
                Logger2.debug("download(), full image is empty or null, or width height have problem, discard");
            } else {
                MessageStatus newState;

                // Without a thumbnail the whole message is still being received
                if (TextUtils.isEmpty(content.getThumbnailPath())) {
                    newState = MessageStatus.RECEIVING;
                } else {
                    newState = MessageStatus.DOWNLOADING;
                }

                // The state is set in memory and in the store before the thread starts. A repeated
                // call on the same object then hits the early return.
                conversation.setState(newState);
                MessageStore.getInstance().updateMessageState(conversation.getMessageId(), newState);

                new Thread(new DownloadThumbnailTask(this, conversation)).start();
            }
        } else if (MessageType.AUDIO == conversation.getContent().getType()) {

            // An existing local audio path means nothing is fetched. Otherwise the message is
            // marked RECEIVING before the download thread starts, as with images.
            if (!TextUtils.isEmpty(((AudioMessage) conversation.getContent()).getPath())) {
                Logger2.debug("download(), audio file path already exists");
            } else {
                conversation.setState(MessageStatus.RECEIVING);
                MessageStore.getInstance().updateMessageState(conversation.getMessageId(), MessageStatus.RECEIVING);
                new Thread(new DownloadAudioTask(this, conversation)).start();
            }
        }
    }

    /**
     * Removes a message's local files. For audio that is the path; for images it is both the file
     * named by getCaption and the thumbnail file. Empty paths and paths that are not regular files
     * are skipped, and other content types fall through the switch untouched. Called directly and
     * from DeleteFilesTask on a background thread.
     */
    final void deleteMessageFiles(ConversationInfo info) {
        Logger2.debug("deleteMessageFiles(), message content = " + info.getContent());
        switch (info.getContent().getType()) {
            case AUDIO:
                AudioMessage audioMessage = (AudioMessage) info.getContent();

                if (!TextUtils.isEmpty(audioMessage.getPath())) {
                    File file = new File(audioMessage.getPath());
                    if (file.isFile() && file.exists()) {
                        file.delete();
                    }
                }
                break;
            case IMAGE:
                ImageMessage imageMessage = (ImageMessage) info.getContent();
                Logger2.debug("deleteMessageFiles(), photo file path = " + imageMessage.getCaption() + ", thumbnail file path = " + imageMessage.getThumbnailPath());
                if (!TextUtils.isEmpty(imageMessage.getCaption())) {
                    File file = new File(imageMessage.getCaption());
                    if (file.isFile() && file.exists()) {
                        file.delete();
                    }
                }

                if (!TextUtils.isEmpty(imageMessage.getThumbnailPath())) {
                    File thumbnailFile = new File(imageMessage.getThumbnailPath());
                    if (thumbnailFile.isFile() && thumbnailFile.exists()) {
                        thumbnailFile.delete();
                    }
                }
                break;
        }

    }

}
