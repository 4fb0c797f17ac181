/*
 * Public-field holder for an invitation: invitee name and address, message text and invite type.
 * toString joins all four fields into one line.
 */
package com.belrino.tiger.api;

public class Invitation {

    public String inviteeName;
    public String invitee;
    public String message;
    public InviteType type;

    @Override
    public String toString() {
        return " invitee name = " + inviteeName + ", invitee = " + invitee
                + ", message = " + message + ", type = " + type;
    }
}
