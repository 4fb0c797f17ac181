/*
 * Mutable record of one message: contact, create and update times, id, content, local name, read
 * flag, protocol mode and int status.
 */
package com.belrino.tiger.api;

public class MessageRecord {
    public IContactBase contact;
    public long createTime,updateTime;
    public String messageId;
    public String content;
    public String localName;
    public boolean isRead;
    public CallType sipMode;
    public int status;

}
