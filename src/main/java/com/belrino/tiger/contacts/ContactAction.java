/*
 * Three contact change actions, each giving its lower-case constant name, e.g. "delete".
 */
package com.belrino.tiger.contacts;

public enum ContactAction {
	ADD,DELETE,UPDATE;

	public String getActionName(){
		return toString().toLowerCase();
	}
}
