package com.sh.masterstation.ticket.model;

/**
 * One searched route of the history, "<start>-<end>-<p>".
 */
public class CollentionModel {
	String allPos = "";

	public CollentionModel(String allPos) {
		this.allPos = allPos;
	}

	public String getAllPos() {
		return allPos;
	}
}
