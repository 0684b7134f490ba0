/*
 * Holds app settings as text together with a station list. Setting the station JSON string also
 * parses it into StationModel objects, which are stored in stations.
 */
package com.sh.masterstation.ticket.model;

import com.sh.masterstation.ticket.util.JsonUtils;

import java.util.ArrayList;

public class ProAppModel {
    String
            saleDays = "",// 最大售卖天数
            h5NewsTitle = "",// 新闻标题
            startSaleTimeStr = "",// 开售时间
            returnTicketFlag= "",// 退票开关flag
            stationFormList = "";// 站点列表JSON
    /**
     * The list starts empty, so getStations returns an empty list rather than null before any
     * station data arrives.
     */
    ArrayList<StationModel> stations = new ArrayList<>(1);


    public String getH5NewsTitle() {
        return h5NewsTitle;
    }

    public void setH5NewsTitle(String h5NewsTitle) {
        this.h5NewsTitle = h5NewsTitle;
    }

    public String getSaleDays() {
        return saleDays;
    }

    public void setSaleDays(String saleDays) {
        this.saleDays = saleDays;
    }

    public String getStartSaleTimeStr() {
        return startSaleTimeStr;
    }

    public void setStartSaleTimeStr(String startSaleTimeStr) {
        this.startSaleTimeStr = startSaleTimeStr;
    }

    public String getReturnTicketFlag() {
        return returnTicketFlag;
    }

    public void setReturnTicketFlag(String returnTicketFlag) {
        this.returnTicketFlag = returnTicketFlag;
    }

    public String getStationFormList() {
        return stationFormList;
    }

    /**
     * Each call replaces stations with a freshly bound list, discarding anything set earlier
     * through setStations. The cast requires the returned list to be an ArrayList at run time.
     */
    public void setStationFormList(String stationFormList) {
        this.stationFormList = stationFormList;
        // 解析站点列表
        stations = (ArrayList<StationModel>) JsonUtils.bindDataList(stationFormList,StationModel.class);
    }

    public ArrayList<StationModel> getStations() {
        return stations;
    }

    /**
     * Does not update stationFormList, so afterwards the JSON string and the list can disagree.
     */
    public void setStations(ArrayList<StationModel> stations) {
        this.stations = stations;
    }
}
