/*
 * Applies a roster packet to the local contact store. Only packets whose e() is org.b.a.b.e.c or
 * org.b.a.b.e.b are handled, and for the latter a reply packet goes back on owner.connection
 * first. Items are split into added and deleted ProfileInfo lists, which are written to
 * GmailContactDao and AllContactDao inside one database transaction. For org.b.a.b.e.c packets,
 * stored contacts missing from the packet are then removed or turned into dummy contacts. A google
 * account contact sync starts afterwards only when a change needs it.
 */
package com.belrino.tiger.xmpp;

import android.database.sqlite.SQLiteDatabase;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.AddressType;
import com.belrino.tiger.contacts.ContactImportStats;
import com.belrino.tiger.contacts.ContactSyncManager;
import com.belrino.tiger.contacts.GmailContact;
import com.belrino.tiger.dao.AllContactDao;
import com.belrino.tiger.dao.ContactType;
import com.belrino.tiger.dao.ContactedNumberManager;
import com.belrino.tiger.dao.DatabaseHelper;
import com.belrino.tiger.dao.GmailContactDao;
import com.belrino.tiger.prov.ProvManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

class GtalkFriendListListener implements org.b.a.m {
    final XmppRosterHelper owner;
    
    GtalkFriendListListener(XmppRosterHelper owner) {
        this.owner = owner;
    }

    @Override
    public void a(org.b.a.b.j packet) {
        Logger2.debug("gtalkFriendListChangeListener, processPacket() start, packet = " + packet);
        // A null packet returns at once; a non-null packet of another class throws
        // ClassCastException at the cast below.
        if (packet == null) {
            return;
        }
        org.b.a.b.t rosterPacket = (org.b.a.b.t) packet;
        Logger2.debug("gtalkFriendListChangeListener, processPacket(), roster id = " + rosterPacket.h() 
                + ", roster type = " + rosterPacket.e() + ", roster item count = " + rosterPacket.d());

        if (org.b.a.b.e.c == rosterPacket.e() || org.b.a.b.e.b == rosterPacket.e()) {
              if (org.b.a.b.e.b == rosterPacket.e()) {
                  // The reply takes the roster packet's h() value through g() and the connection's
                  // d() for both i and h. It is skipped when there is no connection or f() is
                  // false, and processing goes on either way.
                  final org.b.a.b.d presencePacket = new PresencePacket(this);
                  if (null != owner.connection && owner.connection.f()) {
                      presencePacket.a(org.b.a.b.e.c);
                      presencePacket.g(rosterPacket.h());
                      presencePacket.i(owner.connection.d());
                      presencePacket.h(owner.connection.d());
                      owner.connection.a(presencePacket);
                  }
              }
              
              Collection<org.b.a.b.u> rosterItems = rosterPacket.f();
              ArrayList<ProfileInfo> addedProfiles = new ArrayList<ProfileInfo>();
              ArrayList<ProfileInfo> deletedProfiles = new ArrayList<ProfileInfo>();
              
              for (org.b.a.b.u rosterItem : rosterItems) {
                  Logger2.debug("gtalkFriendListChangeListener, processPacket(), user = " + rosterItem.a() 
                          + ", nick name = " + rosterItem.b() + ", type = " + rosterItem.c() 
                          + ", status = " + rosterItem.d());
                  
                  // The item's a() value, stored in phoneNumber, is the account key used for every
                  // lookup below.
                  final ProfileInfo profileInfo = new ProfileInfo(owner);
                  profileInfo.phoneNumber = rosterItem.a();
                  profileInfo.displayName = rosterItem.b();
                  
                  // Items whose c() is both or none become additions, and verified is false for
                  // both and true for none. Items with remove become deletions. Items with any
                  // other c() value are dropped.
                  if (org.b.a.b.w.both == rosterItem.c() || org.b.a.b.w.none == rosterItem.c()) {
                      profileInfo.verified = org.b.a.b.w.both != rosterItem.c();
                      addedProfiles.add(profileInfo);
                  } else if (org.b.a.b.w.remove == rosterItem.c()) {
                      deletedProfiles.add(profileInfo);
                  }
              }
              
              // 同步gtalk联系人的数量
              ContactImportStats.recordGtalkContactsImported(owner.context, addedProfiles.size());
              
              // With nothing added or removed, the method stops before any database work,
              // clearGtalkTags or sync.
              if (addedProfiles.isEmpty() && deletedProfiles.isEmpty()) {
                  Logger2.debug("gtalkFriendListChangeListener, processPacket() end, gtalk friend list is empty");
                  return;
              }
              
              // The same utime value is passed to every GmailContact built below.
              final long utime = ProvManager.peekInstance().getGtalkLocalId();
              
              boolean needSyncContact = false;
              SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
              // All writes share one transaction; endTransaction in finally rolls back any work
              // that was not marked successful, for example when a DAO call throws.
              db.beginTransaction();
              try {
                  GmailContactDao gmailContactDao = GmailContactDao.getInstance();
                  // Deleted JIDs with no stored contact are skipped; otherwise both the gmail row
                  // (by related id) and the all-contact row (by id) are removed.
                  for (ProfileInfo profileInfo : deletedProfiles) {
                      GmailContact gmailContact = gmailContactDao.getContactByJid(profileInfo.phoneNumber);
                      if (gmailContact != null) {
                          gmailContactDao.deleteContact(gmailContact.getRelatedId());
                          AllContactDao.getInstance().deleteContact(gmailContact.getId(), false);
                      }
                  }
                  
                  // Removals only: the tags are cleared and the transaction committed here. The
                  // return still runs the finally block but skips the later clearGtalkTags call
                  // and the sync check.
                  if (addedProfiles.isEmpty()) {
                      AllContactDao.getInstance().clearGtalkTags();
                      db.setTransactionSuccessful();
                      return;
                  }
                  
                  AllContactDao allContactDao = AllContactDao.getInstance();
                  // emailContactMap holds the stored contacts keyed by account; entries are
                  // removed as they are matched, so what remains afterwards is stored contacts
                  // absent from this packet. emailIdMap maps keys of existing dummy contacts to
                  // their ids.
                  HashMap<String, GmailContact> emailContactMap = gmailContactDao.getContactMap();
                  HashMap<String, Long> emailIdMap = allContactDao.getContactIdMap(ContactType.DUMMY_CONTACT);
                  for (ProfileInfo profileInfo : addedProfiles) {
                      String displayName = profileInfo.displayName;
                      String userName = profileInfo.phoneNumber;

                      // A missing nickname falls back to the part before the first '@':
                      // "user@host" gives "user", and a name without '@' is used whole.
                      // setNickname below still receives the original, possibly null, value.
                      if (displayName == null) {
                          displayName = userName.split("\\@", 2)[0];
                      }

                      GmailContact gmailContact = new GmailContact(utime, displayName, false);
                      // Pending mirrors verified, so none items are stored pending and both items
                      // are not.
                      gmailContact.setPending(profileInfo.verified);
                      gmailContact.setRelatedName(displayName);
                      gmailContact.setAccount(userName);
                      gmailContact.setNickname(profileInfo.displayName);

                      GmailContact oldContact = emailContactMap.get(userName);
                      // A sync is needed when a new or previously pending contact arrives with
                      // verified false, i.e. with c() both. Example: stored pending contact, item
                      // both, verified false, so needSyncContact becomes true. Once true it stays
                      // true.
                      if (null == oldContact || oldContact.isPending()) {
                          needSyncContact = (!profileInfo.verified) ? true : needSyncContact;
                      }
                      
                      // Presence and status text are carried over from the stored contact, which
                      // is then dropped from the map so the pruning step below leaves it alone.
                      if (emailContactMap.get(userName) != null) {
                          GmailContact tmpContact = emailContactMap.get(userName);
                          gmailContact.setPresence(tmpContact.getPresence());
                          gmailContact.setStatusMessage(tmpContact.getPresenceText());
                          emailContactMap.remove(userName);
                      }

                      gmailContactDao.saveContact(gmailContact);
                      // An existing dummy contact with this key is converted in place instead of
                      // saving a second contact.
                      if (emailIdMap.containsKey(userName)) {
                          Logger2.debug("gtalkFriendListChangeListener, processPacket(), update dummy contact to gtalk friend, contact = " + userName);
                          allContactDao.changeDummyToGmailContact(emailIdMap.get(userName), gmailContact);
                      } else {
                          allContactDao.saveGmailContact2(gmailContact, false);
                      }
                  }
                  
                  // 如果gmail联系人被删除，而联系过则更改为dummy联系人，未联系过则删除，需要同步
                  if (org.b.a.b.e.c == rosterPacket.e() && !emailContactMap.isEmpty()) {
                      final HashMap<String, Long> contactedNumberMap = ContactedNumberManager.getInstance().getContactedNumberMap();
                      for (String str : emailContactMap.keySet()) {
                          GmailContact gmContact = emailContactMap.get(str);
                          gmailContactDao.deleteContact(gmContact.getRelatedId());
                          if (!gmContact.isPending()) {
                              if (contactedNumberMap.containsKey(gmContact.getEmail())) {
                                  allContactDao.changeToDummyContact(gmContact.getId(), gmContact.getEmail());
                              } else {
                                  allContactDao.deleteContact(gmContact.getId(), false);
                              }
                          }
                      }
                      
                      needSyncContact = true;
                  }
                  
                  db.setTransactionSuccessful();
              } finally {
                  db.endTransaction();
              }
              
              // Reached only when the transaction finished without an exception and additions
              // existed.
              AllContactDao.getInstance().clearGtalkTags();
              // Only start to sync contact when received email contact and found changes that need to be synced.
              if (needSyncContact) {
                  Logger2.debug("gtalkFriendListChangeListener, start sync google account contacts, needSyncContact = " 
                                + needSyncContact);
                  // Only GOOGLE address-type contacts are synced.
                  ContactSyncManager.peekInstance().startSync2(AddressType.GOOGLE);
              }
              
              Logger2.debug("gtalkFriendListChangeListener, processPacket() end");
        }
    }
}
