/*
 * The two kinds of invitation held in Invitation.type.
 */
package com.belrino.tiger.api;

public enum InviteType {
    INVITE,
    INFORM
}
