/*
 * Holds one presence entry of a contact and decides which of two entries wins. isPreferredOver
 * compares location, offline status, a match of the client tag against the owner's accountPattern,
 * priority and then status order. toString writes every field out for logging.
 */
package com.belrino.tiger.xmpp;

import com.belrino.tiger.api.PresenceStatus2;

class PresenceInfo
{
	final XmppManager2 owner;

    PresenceInfo(XmppManager2 owner) {
		this.owner = owner;
	}

	/**
	 * Checks run in order. This entry wins when rhs is null, offline or at the same userLocation,
	 * and that test comes before its own status, so an offline entry still beats an offline rhs.
	 * Next, this entry loses if it is offline. If only rhs's tag matches the pattern, rhs wins; if
	 * only this tag matches, this entry wins. Otherwise the higher priority wins, and on a tie
	 * this entry loses only when its status ordinal is lower. Example: both tags match, priorities
	 * 5 and 5, ordinals 1 and 2, result false.
	 */
	public boolean isPreferredOver(final PresenceInfo rhs) {

        boolean result;

        // Lhs is preferred when rhs is missing, offline or from the same location
        if(null == rhs || PresenceStatus2.OFFLINE == rhs.status || userLocation.equals(rhs.userLocation)) {
            result = true;
        }
        // Rhs is preferred when lhs is offline
        else if(PresenceStatus2.OFFLINE == this.status) {
            result = false;
        }
        else if(owner.accountPattern.matcher(rhs.clientTag).matches() || !owner.accountPattern.matcher(clientTag).matches()) {

            // Prefer the client whose tag matches the account pattern
            if(owner.accountPattern.matcher(rhs.clientTag).matches() && !owner.accountPattern.matcher(clientTag).matches()) {
                result = false;
            }
            else if(priority <= rhs.priority) {

                if(priority < rhs.priority) {
                    result = false;
                }
                // Prefer higher status (i.e: do not go backwards)
                else if(status.ordinal() < rhs.status.ordinal()) {
                    result = false;
                }
                else {
                    result = true;
                }
            }
            else {
                // prefer higher priority
                result = true;
            }
        }
        else {
            result = true;
        }

        return result;
    }

    public PresenceStatus2 status;
    public int priority;
    public String clientTag;
    public String userLocation;
    public boolean callable;
    public String statusMessage;
    public String photoHash;
    public boolean primary;

    @Override
    public String toString() {
        final StringBuilder result = new StringBuilder("");

        result.append("PresenceInfo:\n-----------------------------------------------");
        result.append("\n status = ").append(this.status);
        result.append("\n priority = ").append(this.priority);
        result.append("\n client tag = ").append(this.clientTag);
        result.append("\n user location uri = ").append(this.userLocation);
        result.append("\n is callable = ").append(this.callable);
        result.append("\n status message = ").append(this.statusMessage);
        result.append("\n photo hash = ").append(this.photoHash);
        result.append("\n isPrimary = ").append(this.primary);
        result.append("\n-----------------------------------------------\n");

        return result.toString();
    }
}
