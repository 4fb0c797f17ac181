/*
 * Stand-in for the native SIP/media binding org.fenvavia.tinyWRAP: the stack's debug-output hook
 * (the in-process stack writes no native debug output).
 */
package org.fenvavia.tinyWRAP;

public class DDebugCallback {
	public DDebugCallback() {
	}
}
