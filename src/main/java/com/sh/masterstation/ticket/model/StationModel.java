package com.sh.masterstation.ticket.model;

/**
 * Station item of ProAppModel's stationFormList.
 */
public class StationModel {
}
