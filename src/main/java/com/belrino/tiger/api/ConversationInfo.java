package com.belrino.tiger.api;

/**
 * One message of a conversation: its store id, parties, content, direction, read state and status.
 */
public interface ConversationInfo {

    boolean isOutgoing();

    long getCreateTime();

    String getFrom();

    String getTo();

    String getRecipient();

    Message2 getContent();

    boolean isRead();
    long getMessageId();

    void setRead(boolean read);

    void setState(MessageStatus type);

    MessageStatus getState();

    CallType getProtocol();

}
