/*
 * Kinds of contact source, each with a fixed string label from getLabel.
 */
package com.belrino.tiger.contacts;

enum ContactSourceType {
	DEVICE_TEL("deviceTel"),
	DEIVCE_EMAIL("deviceEmail"),
	GTALK("gtalk"),;

	private String label;
	private ContactSourceType(String label){
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
