/*
 * Three contact source kinds; ContactSortEntry's constructor takes one as an argument.
 */
package com.belrino.tiger.contacts;

public enum ContactSource {

    LOCAL_NUMBER,
    LOCAL_EMAIL,
    GTALK_EMAIL;


}
