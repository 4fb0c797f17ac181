/*
 * Fields that a contact search or key lookup matches on, singly or in pairs.
 */
package com.belrino.tiger.api;

public enum ContactMatchType {
    BY_NAME,
    BY_NUMBER,
    BY_EMAIL,
    BY_GTALK,
    BY_EMAIL_GTALK,
    BY_NAME_NUMBER,

}
