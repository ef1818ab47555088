/*
 * Holds one task as flat strings. Fields without setters get their values only from the map copy,
 * and the setter-backed ones take whatever callers set. It is Serializable with no
 * serialVersionUID declared, so changing the fields changes the default one and copies serialized
 * before the change stop deserializing.
 */
package com.renvanix.entity;

import java.io.Serializable;

/**
 * A history transport task: taskInfo of getHistoryTaskList/getTaskDetail (filled by
 * BeanMapConverts, so every field is declared here and named like its taskInfo key), plus the
 * order, source and station values the callers set.
 */
public class YsTransportTask implements Serializable {
    private String taskId;
    private String taskState;
    private String dispatchNo;
    private String sourceOrdId;
    private String releaseMode;
    /**
     * The creation moment and the plan moments are each split into a date string and a time
     * string.
     */
    private String creatDate;
    private String creatTime;
    private String planLoadDate;
    private String planLoadTime;
    private String planUnloadDate;
    private String planUnloadTime;
    private String planLoadWeight;
    /**
     * refKm and standardMileage are separate fields; nothing here relates one to the other.
     */
    private String refKm;
    private String standardMileage;
    private String creatCustomerName;
    private String receiverName;
    private String orderNo;
    private String sourceName;
    private String stationName;
    private String sourceCategory;
    private String sourceCityName;
    private String stationCityName;

    public String getTaskId() {
        return taskId;
    }

    public String getTaskState() {
        return taskState;
    }

    public String getDispatchNo() {
        return dispatchNo;
    }

    public String getSourceOrdId() {
        return sourceOrdId;
    }

    public String getReleaseMode() {
        return releaseMode;
    }

    public String getCreatDate() {
        return creatDate;
    }

    public String getCreatTime() {
        return creatTime;
    }

    public String getPlanLoadDate() {
        return planLoadDate;
    }

    public String getPlanLoadTime() {
        return planLoadTime;
    }

    public String getPlanUnloadDate() {
        return planUnloadDate;
    }

    public String getPlanUnloadTime() {
        return planUnloadTime;
    }

    public String getPlanLoadWeight() {
        return planLoadWeight;
    }

    public String getRefKm() {
        return refKm;
    }

    public String getStandardMileage() {
        return standardMileage;
    }

    public String getCreatCustomerName() {
        return creatCustomerName;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getOrderNo() {
        return orderNo;
    }

    /**
     * Setters overwrite whatever the map copy put in place, so the order of the two decides which
     * value wins.
     */
    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getSourceCategory() {
        return sourceCategory;
    }

    public void setSourceCategory(String sourceCategory) {
        this.sourceCategory = sourceCategory;
    }

    public void setSourceCityName(String sourceCityName) {
        this.sourceCityName = sourceCityName;
    }

    public void setStationCityName(String stationCityName) {
        this.stationCityName = stationCityName;
    }
}
