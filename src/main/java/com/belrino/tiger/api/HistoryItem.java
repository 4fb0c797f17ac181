/*
 * One history entry for a contact, held in public mutable fields, naturally ordered by timestamp
 * alone.
 */
package com.belrino.tiger.api;

public class HistoryItem
  implements Comparable
{
  public IContactBase contact;
  public boolean outgoing;
  public long startTime;
  public int kind;
  public String number;
  public long lastTime = -1;
  public MessageType messageType;
  public long timestamp;
  
  
  public int compareTime(HistoryItem item) {
    // Explicit comparison rather than subtraction avoids long overflow, and startTime and lastTime
    // play no part in the order.
    return timestamp < item.timestamp ? -1 : (timestamp == item.timestamp ? 0 : 1);
  }

  @Override
  public int compareTo(Object other) {
    // A non-HistoryItem argument throws ClassCastException.
    HistoryItem item = (HistoryItem) other;
    return compareTime(item);
  }


}
