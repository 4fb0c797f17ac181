/*
 * Comparator for ContactFilter's search results, ranking each ContactItem2 by its contact's hidden
 * flag.
 */
package com.zalrano.lion.message;

import com.belrino.tiger.api.ContactItem2;

import java.util.Comparator;

class ContactMatchComparator implements Comparator {
	ContactMatchComparator(ContactFilter owner) {
		this.owner = owner;
	}

	// Items whose contact reports isHidden() sort before the others
	public int compareContacts(ContactItem2 first, ContactItem2 second) {
		byte firstRank;
		if (first.getContactBase().isHidden()) {
			firstRank = 0;
		} else {
			firstRank = 1;
		}

		short secondRank;
		if (!second.getContactBase().isHidden()) {
			secondRank = 1;
		} else {
			secondRank = 0;
		}

		// Each rank is 0 or 1, so the result is -1, 0 or 1; a hidden first and visible second give
		// 0 - 1 = -1.
		int result = firstRank - secondRank;
		return result;
	}

	public int compare(Object first, Object second) {
		// Anything but a ContactItem2 fails here with ClassCastException.
		ContactItem2 firstItem = (ContactItem2) first;
		ContactItem2 secondItem = (ContactItem2) second;
		return this.compareContacts(firstItem, secondItem);
	}

	final ContactFilter owner;
}
