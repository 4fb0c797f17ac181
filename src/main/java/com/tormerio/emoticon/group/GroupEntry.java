/*
 * Holds one group's asset folder and numeric index read from a map. A missing key throws
 * NullPointerException, and a non-numeric index throws NumberFormatException.
 */
package com.tormerio.emoticon.group;

import java.util.Map;

public class GroupEntry {
	private final String groupIndexKey = "GroupIndex";
	private final String resourcePathKey = "RecourcePath";

	public String resourcePath = "";
	public int groupIndex = 0;
	
	public GroupEntry(Map map) {
		resourcePath = map.get (resourcePathKey).toString();
		groupIndex = Integer.parseInt (map.get (groupIndexKey).toString());
    }
}
