/*
 * Collects the key=value lines of a response into a map, which GvoiceLoginManager.login3 then
 * reads for Auth, Error and Info.
 */
package com.belrino.tiger.xmpp;

import java.util.HashMap;

class FormResponseCollector implements LineHandler {
	private HashMap fields;
	final GvoiceLoginManager owner;
	
	FormResponseCollector(GvoiceLoginManager owner) {
		this.owner = owner;
		fields = new HashMap();
	}
	
	public HashMap getFields() {
		return fields;
	}
	
	public boolean accept(String line, Object[] custom) {
		if (line == null) {
			return false;
		}
		// Splitting at the first '=' only, so values may contain '='; lines without '=' are
		// ignored, and a repeated key keeps its last value.
		String[] entry = line.split("\\=", 2);
		if (entry != null && entry.length == 2) {
			fields.put(entry[0], entry[1]);
		}
		return false;
	}

}
