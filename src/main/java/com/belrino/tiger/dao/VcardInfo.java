/*
 * Plain holder for one cached card, filled by GtalkVcardDao.getVcard.
 */
package com.belrino.tiger.dao;

public class VcardInfo{
    public String jid;
    public String formattedName;
    public String photoHash;
    public byte[] photoData;

}
