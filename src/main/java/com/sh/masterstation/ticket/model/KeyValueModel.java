package com.sh.masterstation.ticket.model;

import java.io.Serializable;

/**
 * Key/value pair (options, stations).
 */
public class KeyValueModel implements Serializable {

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
