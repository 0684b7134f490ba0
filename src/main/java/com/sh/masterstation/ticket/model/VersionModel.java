/*
 * Holds an app version answer as strings: the version, its notes, the must-update flag and the
 * download address. All start as "", so a getter returns null only after its setter stored null.
 */
package com.sh.masterstation.ticket.model;

/**
 * App version info.
 */
public class VersionModel {

	String version = "";
	String versionInfo = "";
	String isMustUpdate = "";
	String downUrl = "";

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersionInfo() {
		return versionInfo;
	}

	public void setVersionInfo(String versionInfo) {
		this.versionInfo = versionInfo;
	}

	public String getIsMustUpdate() {
		return isMustUpdate;
	}

	public void setIsMustUpdate(String isMustUpdate) {
		this.isMustUpdate = isMustUpdate;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}
}
