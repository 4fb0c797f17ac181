/*
 * Stand-in for the native SIP/media binding org.fenvavia.tinyWRAP: bandwidth levels.
 */
package org.fenvavia.tinyWRAP;

public enum tmedia_bandwidth_level_t {
	tmedia_bl_unrestricted
}
