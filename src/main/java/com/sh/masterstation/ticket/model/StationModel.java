package com.sh.masterstation.ticket.model;

import java.io.Serializable;

/**
 * Station item of ProAppModel's stationFormList.
 */
public class StationModel implements Serializable {

	String stationId = "";
	String stationName = "";

	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}
}
