/*
 * Keeps one in-progress task as flat strings and persists it as a row through @Table, with the
 * inherited id. Fields without setters get their values only from the map copy. orderNo, source,
 * the names, cities, category and the two unload fields have setters, so their values are whatever
 * callers last set. The class is Serializable through EntityBase, and no serialVersionUID is
 * declared, so adding or removing fields changes the default one and copies serialized earlier
 * stop loading.
 */
package com.renvanix.entity;

import com.lidroid.xutils.db.annotation.Table;

import java.util.ArrayList;
import java.util.Map;

/**
 * A current transport task: taskInfo of getTaskList/getTaskInfo (filled by BeanMapConverts, so
 * every field is declared here and named like its taskInfo key), plus the order, source, station
 * and unloadShips values the callers set.
 */
@Table
public class CurrentTransportTask extends EntityBase {
    private String taskId;
    private String taskState;
    private String dispatchNo;
    private String sourceOrdId;
    /**
     * The plan date and the plan time are separate strings, for loading and for unloading alike.
     */
    private String planLoadDate;
    private String planLoadTime;
    private String planUnloadDate;
    private String planUnloadTime;
    private String planLoadWeight;
    private String refUnitPrice;
    private String refAmtMode;
    private String refKm;
    private String refSupTime;
    private String truckTouNo;
    private String truckPaiNo;
    private String driverName;
    private String supercargoName;
    private String standardRouteName;
    private String standardMileage;
    private String creatCustomerName;
    private String providerName;
    private String orderNo;
    private String source;
    private String sourceName;
    private String stationName;
    private String sourceCityName;
    private String stationCityName;
    private String sourceCategory;
    /**
     * The flag and the list are set separately, so nothing here keeps them consistent with each
     * other.
     */
    private String unloadRelationshipFlag;
    /**
     * Each element and its values must be Serializable at runtime, or serializing the task throws
     * NotSerializableException.
     */
    private ArrayList<Map<String, Object>> unloadRelationships;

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

    public String getRefUnitPrice() {
        return refUnitPrice;
    }

    public String getRefAmtMode() {
        return refAmtMode;
    }

    public String getRefKm() {
        return refKm;
    }

    public String getRefSupTime() {
        return refSupTime;
    }

    public String getTruckTouNo() {
        return truckTouNo;
    }

    public String getTruckPaiNo() {
        return truckPaiNo;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getSupercargoName() {
        return supercargoName;
    }

    public String getStandardRouteName() {
        return standardRouteName;
    }

    public String getStandardMileage() {
        return standardMileage;
    }

    public String getCreatCustomerName() {
        return creatCustomerName;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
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

    public void setSourceCityName(String sourceCityName) {
        this.sourceCityName = sourceCityName;
    }

    public void setStationCityName(String stationCityName) {
        this.stationCityName = stationCityName;
    }

    public void setSourceCategory(String sourceCategory) {
        this.sourceCategory = sourceCategory;
    }

    public String getUnloadRelationshipFlag() {
        return unloadRelationshipFlag;
    }

    public void setUnloadRelationshipFlag(String unloadRelationshipFlag) {
        this.unloadRelationshipFlag = unloadRelationshipFlag;
    }

    /**
     * Returns the stored list itself, so edits made by the caller change this task.
     */
    public ArrayList<Map<String, Object>> getUnloadRelationships() {
        return unloadRelationships;
    }

    /**
     * Stores the caller's list without copying it, so later changes to that list show up here.
     */
    public void setUnloadRelationships(ArrayList<Map<String, Object>> unloadRelationships) {
        this.unloadRelationships = unloadRelationships;
    }
}
