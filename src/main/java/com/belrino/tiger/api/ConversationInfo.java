package com.belrino.tiger.api;

/**
 * Summary of one conversation for a list: last message, snippet, read state and status.
 */
public interface ConversationInfo {

    boolean isOutgoing();

    long getLastTime();

    String getDisplayName();

    String getNumber();

    String getSnippet();

    IMessage getLastMessage();

    boolean isRead();
    long getConversationId();

    void setRead(boolean read);

    void setStatus(MessageStatus type);

    MessageStatus getStatus();

    CallType getCallType();

}
