/*
 * Comparator that ContactListAdapter uses to sort the full contact list, ranking each IContactBase
 * by its hidden flag.
 */
package com.zalrano.lion.message;

import com.belrino.tiger.api.IContactBase;

import java.util.Comparator;

class ContactOrderComparator implements Comparator {
	ContactOrderComparator(ContactListAdapter adapter) {
		this.adapter = adapter;
	}

	// Contacts that report isHidden() sort before the others
	public int compareContacts(IContactBase first, IContactBase second) {
		byte firstRank;
		if (first.isHidden()) {
			firstRank = 0;
		} else {
			firstRank = 1;
		}

		short secondRank;
		if (!second.isHidden()) {
			secondRank = 1;
		} else {
			secondRank = 0;
		}

		// Equal ranks give 0, so a stable sort keeps the original order within each group; visible
		// then hidden gives 1 - 0 = 1.
		int result = firstRank - secondRank;
		return result;
	}

	public int compare(Object first, Object second) {
		// Every list element must be an IContactBase.
		IContactBase firstContact = (IContactBase) first;
		IContactBase secondContact = (IContactBase) second;
		return this.compareContacts(firstContact, secondContact);
	}

	final ContactListAdapter adapter;
}
