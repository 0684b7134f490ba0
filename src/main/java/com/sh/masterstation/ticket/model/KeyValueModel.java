/*
 * Holds a string key and value, both starting as "", so a getter returns null only after its
 * setter stored null.
 */
package com.sh.masterstation.ticket.model;

/**
 * Key/value pair (options, stations).
 */
public class KeyValueModel {

	String key = "";
	String value = "";

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
