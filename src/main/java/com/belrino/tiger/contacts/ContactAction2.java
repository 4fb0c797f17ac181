/*
 * Contact change kinds; toString gives lowercase names such as "add" for the upload JSON.
 */
package com.belrino.tiger.contacts;

import java.util.Locale;

public enum ContactAction2 {
    ADD,
    UPDATE,
    DELETE;

    @Override
    public String toString() {
        return super.toString().toLowerCase(Locale.US);
    }
}
