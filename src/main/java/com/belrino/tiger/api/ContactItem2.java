/*
 * Comparable contact entry that exposes a display name, a number and the contact base behind it.
 */
package com.belrino.tiger.api;

public interface ContactItem2 extends Comparable {
    String getDisplayName();

    String getNumber();

    IContactBase getContactBase();
}
