/*
 * Two constants naming the contact tabs: ALL and HITALK.
 */
package com.zalrano.lion.contacts;

public enum ContactTab {
    ALL, HITALK
}
