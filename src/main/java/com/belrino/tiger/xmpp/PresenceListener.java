/*
 * Keeps a list of presence entries per bare address in XmppManager2.presenceMap and pushes changes
 * to GmailContactDao. For each org.b.a.b.l packet from an address other than the own bare address,
 * a(...) builds a PresenceInfo from the mapped status, statusMessage, priority, caps and
 * vcard-temp extensions. It replaces the entry with the same client tag or appends a new one, then
 * elects a primary entry with pickCurrentPresence. The contact status is updated when there was no
 * earlier primary or its status or statusMessage differs. A VCardFetchTask is posted to the gtalk
 * handler when the photo hash differs.
 */
package com.belrino.tiger.xmpp;

import java.util.List;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.PresenceStatus2;
import com.belrino.tiger.dao.GmailContactDao;

class PresenceListener
    implements org.b.a.m
{
    final XmppManager2 owner;

    PresenceListener(XmppManager2 xmppManager2)
    {
        super();
        this.owner = xmppManager2;
    }

    /**
     * Checks run in a fixed order: an a() of unavailable gives OFFLINE; otherwise an e() of dnd
     * gives BUSY, and away or xa gives AWAY; otherwise an available a(), or an available or chat
     * e(), gives ONLINE; anything else gives OFFLINE. Because of this order, an unavailable packet
     * with mode dnd reads as OFFLINE, not BUSY.
     */
    private PresenceStatus2 getStatusFromPresence(org.b.a.b.l presence)
    {
        Logger2.log("getStatusFromPresence(), presence type = " + presence.a()
                + ", presence mode = " + presence.e());
        if (org.b.a.b.n.unavailable == presence.a())
        {
            return PresenceStatus2.OFFLINE;
        } else if (org.b.a.b.m.dnd == presence.e())
        {
            return PresenceStatus2.BUSY;
        } else if (org.b.a.b.m.away == presence.e()
                || org.b.a.b.m.xa == presence.e())
        {
            return PresenceStatus2.AWAY;
        } else if (org.b.a.b.n.available == presence.a()
                || org.b.a.b.m.available == presence.e()
                || org.b.a.b.m.chat == presence.e())
        {
            return PresenceStatus2.ONLINE;
        } else
        {
            return PresenceStatus2.OFFLINE;
        }
    }

    /**
     * @param presInfoList is current list
     * @return the preferred presence info, marked as primary.
     */
    private PresenceInfo pickCurrentPresence(List presInfoList)
    {
        PresenceInfo current = null;
        if (presInfoList != null)
        {
            // Every entry's primary flag is cleared, and a later entry replaces the current best
            // only when its isPreferredOver returns true, so the first entry wins unless some
            // later one is preferred.
            for (PresenceInfo presInfo : (List<PresenceInfo>)presInfoList)
            {
                presInfo.primary = false;
                if (current == null || presInfo.isPreferredOver(current))
                {
                    current = presInfo;
                }
            }
            // a(...) always passes a list that holds at least the new entry, so exactly one entry
            // leaves here marked primary; XmppManager2.findPresence returns the first primary it
            // finds.
            current.primary = true;
        }
        return current;
    }

    public void a(org.b.a.b.j packet)
    {
        if (null == packet)
        {
            Logger2.log("GTalkFriendStatusListener, processPacket(), packet is null ");
        } else
        {
            // Any packet that is not an org.b.a.b.l throws ClassCastException at this cast.
            org.b.a.b.l presence = (org.b.a.b.l) packet;
            // skip presence sent by the own account
            if (!presence.j().split("\\/", 2)[0].equals(XmppRegister.getInstance().getConnection().d().split("\\/", 2)[0]))
            {
                // Only a sender whose bare address equals the own bare address is skipped as self.
                PresenceInfo presenceInfo = new PresenceInfo(owner);
                // initialize availability information
                presenceInfo.userLocation = presence.j();
                presenceInfo.statusMessage = presence.b();
                presenceInfo.priority = presence.d();
                presenceInfo.status = getStatusFromPresence(presence);
                String[] userLocation = presence.j()
                        .split("\\/", 2);
                String userName = userLocation[0];
                // The split limit of 2 keeps any further slashes inside the tag: 'name@host/tag1'
                // gives the tag 'tag1', and 'name@host' gives an empty tag.
                presenceInfo.clientTag = userLocation.length > 1 ? userLocation[1] : "";
                org.b.b.c.ac caps = 
                		(org.b.b.c.ac) packet
                        .j("http://jabber.org/protocol/caps");
                // Without the caps extension, callable keeps PresenceInfo's default value.
                if (null != caps)
                {
                    Logger2.log("GTalkFriendStatusListener, processPacket(), gtalk caps is not null, user name = "
                            + userName + ", isCallable = " + caps.d());
                    presenceInfo.callable = caps.d();
                }
                // get avatar photo hash
                org.b.b.c.ab avatarUri = 
                		(org.b.b.c.ab) packet
                        .j("vcard-temp:x:update");
                // Without the vcard-temp:x:update extension, photoHash keeps PresenceInfo's
                // default value.
                if (null != avatarUri)
                {
                    presenceInfo.photoHash = avatarUri.d();
                }
                /**
                 * make the presence info primary by default.
                 */
                presenceInfo.primary = true;
                Logger2.log("GTalkFriendStatusListener, processPacket(), presence = "
                        + presence
                        + ", type = "
                        + presence.a()
                        + ", user name = "
                        + userName
                        + ", client tag = "
                        + presenceInfo.clientTag
                        + ", is callable = "
                        + presenceInfo.callable
                        + ", photo hash = "
                        + presenceInfo.photoHash);

                /**
                 * get presence info list corresponding to current user.
                 */
                java.util.List presenceList = 
                		(java.util.List) owner
                        .presenceMap.get(userName);
                // if presence info list corresponding to user name is null,
                if (null == presenceList)
                {
                    // The new list is put in the map before the entry is added, so the list
                    // changed below is the same object the map holds.
                    presenceList = new java.util.LinkedList();
                    Logger2.log("GTalkFriendStatusListener, processPacket(), add presence list to map, user name = "
                            + userName + ", presence list = " + presenceList);
                    /**
                     * add presence info list corresponding to user name to map.
                     */
                    owner.presenceMap.put(userName, presenceList);
                }

                // oldPresInfo records the primary from before this packet. It stays null for a new
                // user or a list with no primary, and a null value forces both the contact update
                // and the vCard fetch below.
                PresenceInfo oldPresInfo = null;

                for (int i = 0; i < presenceList.size(); i++)
                {
                    PresenceInfo presInfo = 
                    		(PresenceInfo) presenceList.get(i);
                    if (presInfo.primary)
                    {
                        oldPresInfo = presInfo;
                        break;
                    }
                }

                // A presence with the same client tag replaces the old one in place. oldPresInfo
                // keeps the primary found above, so the comparison is against the previous
                // primary.
                int positionPresInfoList = -1;

                /**
                 * find the index of the presence info with the same client tag.
                 */
                for (int i = 0; i < presenceList.size(); i++)
                {
                    // Entries match only on an equal clientTag, so a packet from the same bare
                    // address with a different tag adds a separate entry instead of replacing one.
                    PresenceInfo presInfo = (PresenceInfo)presenceList.get(i);
                    if ((null != presInfo) && (null != presInfo.clientTag)
                            && presInfo.clientTag.equals(presenceInfo.clientTag))
                    {
                        positionPresInfoList = i;
                        break;
                    }
                }

                // if position of presence info list corresponding to user name
                // is -1,

                if (-1 == positionPresInfoList)
                {
                    Logger2.log("GTalkFriendStatusListener, processPacket(), position = -1, "
                            + "add presence info to presence info list, user name = "
                            + userName);
                    // add chosen presence info to presence info list
                    // corresponding user name
                    presenceList.add(presenceInfo);
                } else
                {
                    Logger2.log("GTalkFriendStatusListener, processPacket(), position = "
                            + positionPresInfoList
                            + ", set presence info to presence info "
                            + "list, user name = " + userName);
                    /**
                     * set chosen presence info to presence info list
                     * corresponding user name
                     */
                    presenceList
                            .set(positionPresInfoList, presenceInfo);
                }

                // pick current availability information to be used
                presenceInfo = pickCurrentPresence(presenceList);
                Logger2.log("GTalkFriendStatusListener, processPacket(), presence info for using = "
                        + presenceInfo);

                /**
                 * update the contact when status or status text changed.
                 */
                boolean changed = 
                		(null == oldPresInfo)
                        || (oldPresInfo.status != presenceInfo.status
                        || oldPresInfo.statusMessage != presenceInfo.statusMessage);
                // From here on, presenceInfo is the elected primary, which can be an older entry
                // instead of the one built from this packet. For example, if the old primary was
                // ONLINE and the newly elected one is AWAY, the contact is updated.
                if (changed)
                {
                    // The account flag is true only when the primary's client tag is 'MoPlus'
                    // followed by exactly eight hex digits; an empty tag never matches.
                    boolean isAccount = 
                    		owner.accountPattern
                            .matcher(presenceInfo.clientTag).matches();
                    GmailContactDao.getInstance().updateStatus2(
                            userName, presenceInfo.status,
                            presenceInfo.statusMessage, isAccount);
                }

                // The vCard fetch is posted to the gtalk handler instead of running in this packet
                // callback. It happens for a new user, or when the two primaries' photoHash fields
                // differ under !=.
                if (null == oldPresInfo
                        || presenceInfo.photoHash != oldPresInfo.photoHash)
                {
                    owner.context.getGtalkHandler().post(new VCardFetchTask(this, userName));
                }

            } else
            {
                // Packets from the own bare address leave presenceMap and the contact store
                // unchanged.
                Logger2.log("GTalkFriendStatusListener, processPacket(), self presence info");
            }
        }
    }
}
