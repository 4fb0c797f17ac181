/*
 * Contract for calls and presence. Presence is read, set and listened to separately for each
 * PhoneType. Sessions are created by CallType with from and to addresses, and messages are sent
 * through the same call types.
 */
package com.belrino.tiger.api;

public abstract interface CallManager {
    public abstract PresenceStatus getPresence(PhoneType type);

    public abstract void setPresence(PhoneType type, PresenceStatus status);

    public abstract void addPresenceListener(PhoneType type, PresenceListener listener);

    public abstract void removePresenceListener(PhoneType type, PresenceListener listener);

    public abstract CallSession createSession(CallType callType, String from, String to);

    public abstract CallSession getCurrentSession();

    public abstract void addCallListener(CallListener listener);

    public abstract ConversationInfo getEmailTable(ConversationInfo call);

    public abstract boolean sendMessage(CallType type, String from, String to, Message2 message);
}
