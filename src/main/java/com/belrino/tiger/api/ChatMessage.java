/*
 * Contract for a chat message that keeps a list of listeners and can be marked as sending, failed
 * or sent. It also exposes attachments and an int content, and its display properties can be set
 * in one call.
 */
package com.belrino.tiger.api;

import java.util.ArrayList;

public interface ChatMessage {

    public void addListener(MessageListener2 listener);

    public ArrayList getListeners();

    public void removeListener(MessageListener2 listener);

    public void markSending();

    public void markFailed();

    public void markSent();

    public ArrayList getAttachments();

    public int getContent();

    void setProperties(String shownContent, String snippet, long createTime, CallType sipMode);
}
