/*
 * Process-wide store for contacts' presence and profile lookups. initialize() creates the single
 * instance, whose constructor passes a ConnectionInitListener to c_2.a; that listener sets
 * connection and attaches the PresenceListener that fills presenceMap. The query methods read the
 * primary PresenceInfo for a bare address. fetchProfile and syncProfile load a vCard over the
 * stored connection and copy its photo, email and nickname into the gtalk account.
 */
package com.belrino.tiger.xmpp;

import java.util.List;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.PresenceStatus2;
import com.belrino.tiger.prov.GtalkAccount;
import com.belrino.tiger.prov.ProvManager;
import org.b.a.c_2;

/**
 * profile.
 */
public class XmppManager2
{
    XmppManager context;
    private static XmppManager2 instance = null;
    c_2 connection;
    /**
     * Matches 'MoPlus' followed by exactly eight hex digits of either case, for example
     * 'MoPlus00ab12CD'; PresenceListener tests client tags against it.
     */
    java.util.regex.Pattern accountPattern =
            java.util.regex.Pattern.compile("^MoPlus[0-9a-fA-F]{8}$");

    /** availability information. */
    java.util.concurrent.ConcurrentHashMap presenceMap =
            new java.util.concurrent.ConcurrentHashMap();

    private XmppManager2(XmppManager manager)
    {
        super();
        this.context = manager;
        c_2.a(new ConnectionInitListener(this));
    }

    /**
     * Returns null until initialize() has run.
     */
    public synchronized static XmppManager2 getInstance()
    {
        return instance;
    }

    /**
     * Only the first call builds the instance; later calls return it and ignore the manager they
     * are given.
     */
    public synchronized static XmppManager2 initialize(XmppManager manager)
    {
        if (null == instance)
        {
            instance = new XmppManager2(manager);
        }
        return instance;
    }

    /**
     * look up user's profile.
     */
    final VCardData fetchProfile(String address)
    {
    	// The result stays null when connection.g() is false or when one of the two caught
    	// exceptions is thrown; the caller treats null as no profile.
    	VCardData profile = null;

        try
        {
            if (!connection.g())
            {
                return null;
            }
            VCardData loaded = new VCardData(this);
            org.b.b.c.bo vCard = new org.b.b.c.bo();
            vCard.a(connection, address);
            // The photo is copied only when the vCard has one; otherwise VCardData's default
            // stays.
            if (null != vCard.b())
            {
                loaded.photo = vCard.b();
            }
            loaded.email = vCard.d();
            String name = vCard.a("FN");

            // The nickname keeps only the text before the first '@'. With no FN, an address
            // 'name@host' gives 'name', and an FN without '@' is kept whole.
            if (name == null)
            {
                String tmpname = address.split("\\@", 2)[0];
                name = tmpname;
            } else
            {
                String tmpname = name.split("\\@", 2)[0];
                name = tmpname;
            }
            loaded.nickName = name;
            profile = loaded;
        } catch (org.b.a.am e)
        {
            e.printStackTrace();
        } catch (IllegalArgumentException e)
        {
            e.printStackTrace();
            Logger2.log("Connection is not authenticated !");
        }
        return profile;
    }

    /**
     * find the primary PresenceInfo of the given user number(address).
     */
    private PresenceInfo findPresence(String number)
    {
        // Keys hold only the text before '/', so a number such as 'name@host/tag' finds nothing.
        // The method returns the first entry flagged primary, or null when the key is missing or
        // no entry is primary.
        if (presenceMap.containsKey(number))
        {
            for (PresenceInfo presInfo : (List<PresenceInfo>)presenceMap
                    .get(number))
            {
                if (presInfo.primary)
                {
                    return presInfo;
                }
            }
        }
        return null;
    }

    public void syncProfile(String address)
    {
        // Nothing is saved when the lookup returns null or no gtalk account exists; otherwise the
        // avatar, extra info and format name are overwritten and written to prefs.
        VCardData result = fetchProfile(address);
        if (null != result)
        {
            GtalkAccount account = (GtalkAccount) ProvManager
                    .peekInstance().getGtalkAccount();
            if (null != account)
            {
                account.setAvatar(result.photo);
                account.setExtraInfo(result.email);
                account.setFormatName(result.nickName);
                account.saveToPrefs(context.getContext());
            }
        }
    }

    /**
     * @param number
     *            is query account/number
     * @return client tag of the primary presence of the given account
     */
    public String getClientTag(String number)
    {
        PresenceInfo info = findPresence(number);
        // An unknown address, or one with no primary entry, gives null.
        return null != info ? info.clientTag : null;
    }

    /**
     * clear information.
     */
    public void clear()
    {
        // After clearing, every query reports the no-entry defaults until PresenceListener adds
        // entries again.
        presenceMap.clear();
    }

    /**
     * @param number
     *            is query account/number.
     * @return status if the number is online.
     */
    public PresenceStatus2 getStatus(String number)
    {
        PresenceInfo info = findPresence(number);
        // Unknown addresses, and addresses with no primary entry, read as OFFLINE.
        return (null != info) ? info.status : PresenceStatus2.OFFLINE;
    }

    /**
     * @param number
     * @return status text of user
     */
    public String getStatusText(String number)
    {
        PresenceInfo info = findPresence(number);
        // In the same no-entry case, the status text is empty, while getClientTag returns null.
        return (null != info) ? info.statusMessage : "";
    }
}
