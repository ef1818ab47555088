/*
 * A plain string holder with a getter and a setter for every field. Every field starts null and
 * stays so until its setter runs. The getters do no formatting or defaulting, so the screen
 * receives exactly what was set. Unlike YsTransportTask and CurrentTransportTask, it is neither
 * Serializable nor a @Table row, so it cannot be put into a Bundle or Intent as a Serializable
 * extra.
 */
package com.renvanix.entity;

/**
 * What the finished-task screen shows, with times already formatted for display.
 */
public class YsTransportHistoryTask {
    private String taskId;
    private String taskState;
    private String sourceOrdId;
    private String orderNo;
    /**
     * Holds both city names in one string; nothing here splits them apart again.
     */
    private String sourceCityNameStationCityName;
    private String sourceCategory;
    /**
     * receiverName, sourceName, stationName and creatCustomerName share their names with the
     * fields of YsTransportTask, and all are kept as text here too.
     */
    private String receiverName;
    private String sourceName;
    private String stationName;
    private String creatCustomerName;
    private String planLoadWeight;
    private String refKm;
    /**
     * Each Datetime field holds date and time in one string, whereas YsTransportTask keeps the
     * plan date and the plan time in separate fields.
     */
    private String planLoadDatetime;
    /**
     * In field order, the load-side times are arrive, begin, end and leave; leaveDatetime lacks
     * the load prefix that its unload counterpart, unloadLeaveDatetime, carries.
     */
    private String loadArriveDatetime;
    private String loadBeginDatetime;
    private String loadEndDatetime;
    private String leaveDatetime;
    /**
     * A weight kept as text like every field here, so any arithmetic needs parsing first.
     */
    private String loadWeight;
    /**
     * Pairs with loadWeight; the unload side mirrors the pair with unloadWeight and
     * unloadeVidence.
     */
    private String loadEvidence;
    private String planUnloadDatetime;
    /**
     * The unload-side times follow the same arrive, begin, end and leave pattern as the load side.
     */
    private String unloadArriveDatetime;
    private String unloadBeginDatetime;
    private String unloadEndDatetime;
    private String unloadLeaveDatetime;
    private String unloadWeight;
    /**
     * The accessors keep this exact spelling, getUnloadeVidence and setUnloadeVidence, so anything
     * that matches by property name sees unloadeVidence.
     */
    private String unloadeVidence;
    private String unreceiveExplain;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskState() {
        return taskState;
    }

    public void setTaskState(String taskState) {
        this.taskState = taskState;
    }

    public String getSourceOrdId() {
        return sourceOrdId;
    }

    public void setSourceOrdId(String sourceOrdId) {
        this.sourceOrdId = sourceOrdId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getSourceCityNameStationCityName() {
        return sourceCityNameStationCityName;
    }

    public void setSourceCityNameStationCityName(String sourceCityNameStationCityName) {
        this.sourceCityNameStationCityName = sourceCityNameStationCityName;
    }

    public String getSourceCategory() {
        return sourceCategory;
    }

    public void setSourceCategory(String sourceCategory) {
        this.sourceCategory = sourceCategory;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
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

    public String getCreatCustomerName() {
        return creatCustomerName;
    }

    public void setCreatCustomerName(String creatCustomerName) {
        this.creatCustomerName = creatCustomerName;
    }

    public String getPlanLoadWeight() {
        return planLoadWeight;
    }

    public void setPlanLoadWeight(String planLoadWeight) {
        this.planLoadWeight = planLoadWeight;
    }

    public String getRefKm() {
        return refKm;
    }

    public void setRefKm(String refKm) {
        this.refKm = refKm;
    }

    public String getPlanLoadDatetime() {
        return planLoadDatetime;
    }

    public void setPlanLoadDatetime(String planLoadDatetime) {
        this.planLoadDatetime = planLoadDatetime;
    }

    public String getLoadArriveDatetime() {
        return loadArriveDatetime;
    }

    public void setLoadArriveDatetime(String loadArriveDatetime) {
        this.loadArriveDatetime = loadArriveDatetime;
    }

    public String getLoadBeginDatetime() {
        return loadBeginDatetime;
    }

    public void setLoadBeginDatetime(String loadBeginDatetime) {
        this.loadBeginDatetime = loadBeginDatetime;
    }

    public String getLoadEndDatetime() {
        return loadEndDatetime;
    }

    public void setLoadEndDatetime(String loadEndDatetime) {
        this.loadEndDatetime = loadEndDatetime;
    }

    public String getLeaveDatetime() {
        return leaveDatetime;
    }

    public void setLeaveDatetime(String leaveDatetime) {
        this.leaveDatetime = leaveDatetime;
    }

    public String getLoadWeight() {
        return loadWeight;
    }

    public void setLoadWeight(String loadWeight) {
        this.loadWeight = loadWeight;
    }

    public String getLoadEvidence() {
        return loadEvidence;
    }

    public void setLoadEvidence(String loadEvidence) {
        this.loadEvidence = loadEvidence;
    }

    public String getPlanUnloadDatetime() {
        return planUnloadDatetime;
    }

    public void setPlanUnloadDatetime(String planUnloadDatetime) {
        this.planUnloadDatetime = planUnloadDatetime;
    }

    public String getUnloadArriveDatetime() {
        return unloadArriveDatetime;
    }

    public void setUnloadArriveDatetime(String unloadArriveDatetime) {
        this.unloadArriveDatetime = unloadArriveDatetime;
    }

    public String getUnloadBeginDatetime() {
        return unloadBeginDatetime;
    }

    public void setUnloadBeginDatetime(String unloadBeginDatetime) {
        this.unloadBeginDatetime = unloadBeginDatetime;
    }

    public String getUnloadEndDatetime() {
        return unloadEndDatetime;
    }

    public void setUnloadEndDatetime(String unloadEndDatetime) {
        this.unloadEndDatetime = unloadEndDatetime;
    }

    public String getUnloadLeaveDatetime() {
        return unloadLeaveDatetime;
    }

    public void setUnloadLeaveDatetime(String unloadLeaveDatetime) {
        this.unloadLeaveDatetime = unloadLeaveDatetime;
    }

    public String getUnloadWeight() {
        return unloadWeight;
    }

    public void setUnloadWeight(String unloadWeight) {
        this.unloadWeight = unloadWeight;
    }

    public String getUnloadeVidence() {
        return unloadeVidence;
    }

    public void setUnloadeVidence(String unloadeVidence) {
        this.unloadeVidence = unloadeVidence;
    }

    public String getUnreceiveExplain() {
        return unreceiveExplain;
    }

    public void setUnreceiveExplain(String unreceiveExplain) {
        this.unreceiveExplain = unreceiveExplain;
    }
}
