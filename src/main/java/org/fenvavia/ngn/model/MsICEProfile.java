/*
 * Lists the three ICE profile values that MsNatContext stores as its profile setting.
 */
package org.fenvavia.ngn.model;

public enum MsICEProfile {
	MsICEProfile_NONE,
	MsICEProfile_JINGLE,
	MsICEProfile_RFC
}
