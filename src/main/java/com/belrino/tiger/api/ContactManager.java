/*
 * Contract for the contact store. It adds, removes, lists, counts and searches contacts, and
 * fetches history by contact, count and a last value. It loads avatars into an ImageView with a
 * fallback resource, and syncs, clears or removes emails for a conversation, with MessageListener
 * objects registered for results.
 */
package com.belrino.tiger.api;

import android.widget.ImageView;

import java.util.ArrayList;

public interface ContactManager
{
  public abstract void addContact(IContactBase contact);

  public abstract void addListener(MessageListener listener);
  
  public abstract void syncEmails(ConversationInfo call);
  
  public abstract void clearEmails(ConversationInfo call);
  
  public abstract void removeEmails(ConversationInfo call);

  public abstract ArrayList getContacts(boolean includeHidden);
  
  public abstract int getContactCount();
  
  public abstract ArrayList getHistory(IContactBase contact, int count, long last);

  public abstract void loadAvatar(ImageView imageView, String id, int defaultImage);

  public abstract void removeContact(IContactBase contact);

  public abstract void removeListener(MessageListener listener);
  
  public abstract ArrayList searchContacts(String key);
  
}
