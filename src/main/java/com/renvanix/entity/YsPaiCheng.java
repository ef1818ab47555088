/*
 * Holds one transport task record for xUtils' database layer and for callers that fill and read it
 * through its getters and setters. Every value, including times, prices, distances, weights and
 * state codes, is kept as a String, so callers parse and check formats themselves. The only
 * non-string field is a list of maps, stored and returned by reference. The fields share no rules:
 * setting one never updates another. toString prints the fields up to toTime and leaves out those
 * declared after it.
 */
package com.renvanix.entity;

import com.lidroid.xutils.db.annotation.Table;

import java.util.ArrayList;
import java.util.Map;

/**
 * Marks the class for xUtils' database layer, which maps its fields to table columns.
 */
@Table
public class YsPaiCheng extends EntityBase {

    /**
     * Pinned so that Java serialization, where it applies, matches instances across builds;
     * changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = -8330698268383913179L;
    //主键
    private String pkId;
    //状态
    private String taskState;
    //状态枚举
    private String taskStateEnmu;
    //发站 装货地点
    private String fromName;
    //到站    卸货地点
    private String toName;
    //计划到达时间
    private String planTime;
    //司机id
    private String driverId;
    //司机名称
    private String driverName;
    //司机电话
    private String driverPhone;
    //车头名称   车号
    private String cheTou;
    //车头id     车头车辆id
    private String cheTouId;
    //车牌
    private String chePai;
    //车牌id     车牌车辆id
    private String chePaiId;
    //押运员id
    private String supercargoId;
    //押运员名称
    private String supercargoName;
    //押运员电话
    private String supercargoPhone;
    //标准路径id
    private String standardRouteId;
    //标准路径   标准路径名称
    private String standardRouteName;
    //标准路径公里  参考公里
    private String standardMileage;
    //发布模式(C端,D端)
    private String releaseMode;
    //订单号
    private String ordNo;
    //任务id   调度任务id
    private String taskId;
    //任务号
    private String taskNo;
    //派车单号
    private String dispatchNo;
    //参考单价
    private String refUnitPrice;
    //金额系数模式(0:定额；1：系数)
    private String refAmtMode;
    //参考公里
    private String refKm;
    //计划装货量
    private String planLoadWeight;
    //计划装货时间
    private String planLoadTime;
    //计划卸货时间
    private String planUnloadTime;
    //发站时间
    private String fromTime;
    //到站时间
    private String toTime;

    /**
     * Declared without a comment and left out of toString, like every field below it.
     */
    private String stationSid;

    private String sourceId;

    private String source;

    //来源单号
    private String sourceOrdId;
    //卸货单联动标识
    private String unloadRelationshipFlag;
    //卸货单联动数据
    private ArrayList<Map<String,Object>> unloadRelationships;

    /**
     * The getters and setters below only read or write their field; none checks, trims or converts
     * the value, so null or an empty string passes straight through.
     */
    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceOrdId() {
        return sourceOrdId;
    }

    public void setSourceOrdId(String sourceOrdId) {
        this.sourceOrdId = sourceOrdId;
    }

    public String getUnloadRelationshipFlag() {
        return unloadRelationshipFlag;
    }

    public void setUnloadRelationshipFlag(String unloadRelationshipFlag) {
        this.unloadRelationshipFlag = unloadRelationshipFlag;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing maps through the result
     * changes this entity.
     */
    public ArrayList<Map<String, Object>> getUnloadRelationships() {
        return unloadRelationships;
    }

    /**
     * Keeps the caller's list by reference; later changes the caller makes to that list show up
     * here.
     */
    public void setUnloadRelationships(ArrayList<Map<String, Object>> unloadRelationships) {
        this.unloadRelationships = unloadRelationships;
    }

    /**
     * taskState and taskStateEnmu are set separately; nothing keeps the two in step.
     */
    public String getTaskState() {
        return taskState;
    }

    public void setTaskState(String taskState) {
        this.taskState = taskState;
    }

    public String getTaskStateEnmu() {
        return taskStateEnmu;
    }

    public void setTaskStateEnmu(String taskStateEnmu) {
        this.taskStateEnmu = taskStateEnmu;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getStationSid() {
        return stationSid;
    }

    public void setStationSid(String stationSid) {
        this.stationSid = stationSid;
    }

    /**
     * Exposes the serialization constant through a static method, so it can be read without an
     * instance.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getSupercargoId() {
        return supercargoId;
    }

    public void setSupercargoId(String supercargoId) {
        this.supercargoId = supercargoId;
    }

    public String getSupercargoName() {
        return supercargoName;
    }

    public void setSupercargoName(String supercargoName) {
        this.supercargoName = supercargoName;
    }

    public String getSupercargoPhone() {
        return supercargoPhone;
    }

    public void setSupercargoPhone(String supercargoPhone) {
        this.supercargoPhone = supercargoPhone;
    }

    public String getStandardRouteId() {
        return standardRouteId;
    }

    public void setStandardRouteId(String standardRouteId) {
        this.standardRouteId = standardRouteId;
    }

    public String getStandardRouteName() {
        return standardRouteName;
    }

    public void setStandardRouteName(String standardRouteName) {
        this.standardRouteName = standardRouteName;
    }

    public String getStandardMileage() {
        return standardMileage;
    }

    public void setStandardMileage(String standardMileage) {
        this.standardMileage = standardMileage;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public String getFromTime() {
        return fromTime;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public String getToTime() {
        return toTime;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }

    /**
     * Null until set; nothing here creates or checks the key.
     */
    public String getPkId() {
        return pkId;
    }

    public void setPkId(String pkId) {
        this.pkId = pkId;
    }

    public String getPlanTime() {
        return planTime;
    }

    public void setPlanTime(String planTime) {
        this.planTime = planTime;
    }


    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getCheTou() {
        return cheTou;
    }

    public void setCheTou(String cheTou) {
        this.cheTou = cheTou;
    }

    public String getChePai() {
        return chePai;
    }

    public void setChePai(String chePai) {
        this.chePai = chePai;
    }

    public String getCheTouId() {
        return cheTouId;
    }

    public void setCheTouId(String cheTouId) {
        this.cheTouId = cheTouId;
    }

    public String getChePaiId() {
        return chePaiId;
    }

    public void setChePaiId(String chePaiId) {
        this.chePaiId = chePaiId;
    }

    public String getReleaseMode() {
        return releaseMode;
    }

    public void setReleaseMode(String releaseMode) {
        this.releaseMode = releaseMode;
    }

    public String getOrdNo() {
        return ordNo;
    }

    public void setOrdNo(String ordNo) {
        this.ordNo = ordNo;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public void setDriverPhone(String driverPhone) {
        this.driverPhone = driverPhone;
    }

    public String getRefUnitPrice() {
        return refUnitPrice;
    }

    public void setRefUnitPrice(String refUnitPrice) {
        this.refUnitPrice = refUnitPrice;
    }

    /**
     * Any string is accepted here; values other than the two in the field comment are neither
     * rejected nor mapped.
     */
    public String getRefAmtMode() {
        return refAmtMode;
    }

    public void setRefAmtMode(String refAmtMode) {
        this.refAmtMode = refAmtMode;
    }

    /**
     * Stored apart from standardMileage, though the two field comments describe the same figure;
     * nothing copies one into the other.
     */
    public String getRefKm() {
        return refKm;
    }

    public void setRefKm(String refKm) {
        this.refKm = refKm;
    }

    public String getPlanLoadWeight() {
        return planLoadWeight;
    }

    public void setPlanLoadWeight(String planLoadWeight) {
        this.planLoadWeight = planLoadWeight;
    }

    public String getPlanLoadTime() {
        return planLoadTime;
    }

    public void setPlanLoadTime(String planLoadTime) {
        this.planLoadTime = planLoadTime;
    }

    public String getPlanUnloadTime() {
        return planUnloadTime;
    }

    public void setPlanUnloadTime(String planUnloadTime) {
        this.planUnloadTime = planUnloadTime;
    }

    public String getTaskNo() {
        return taskNo;
    }

    public void setTaskNo(String taskNo) {
        this.taskNo = taskNo;
    }

    public String getDispatchNo() {
        return dispatchNo;
    }

    public void setDispatchNo(String dispatchNo) {
        this.dispatchNo = dispatchNo;
    }

    /**
     * Intended for logs and debugging; taskState, source and the unload-relationship fields do not
     * appear in its output.
     */
    @Override
    public String toString() {
        // String concatenation prints an unset field as the word null inside the quotes: with pkId
        // unset and fromName "A", the output begins YsPaiCheng{pkId='null', fromName='A'.
        return "YsPaiCheng{" +
                "pkId='" + pkId + '\'' +
                ", fromName='" + fromName + '\'' +
                ", toName='" + toName + '\'' +
                ", planTime='" + planTime + '\'' +
                ", driverId='" + driverId + '\'' +
                ", driverName='" + driverName + '\'' +
                ", driverPhone='" + driverPhone + '\'' +
                ", cheTou='" + cheTou + '\'' +
                ", cheTouId='" + cheTouId + '\'' +
                ", chePai='" + chePai + '\'' +
                ", chePaiId='" + chePaiId + '\'' +
                ", supercargoId='" + supercargoId + '\'' +
                ", supercargoName='" + supercargoName + '\'' +
                ", supercargoPhone='" + supercargoPhone + '\'' +
                ", standardRouteId='" + standardRouteId + '\'' +
                ", standardRouteName='" + standardRouteName + '\'' +
                ", standardMileage='" + standardMileage + '\'' +
                ", releaseMode='" + releaseMode + '\'' +
                ", ordNo='" + ordNo + '\'' +
                ", taskId='" + taskId + '\'' +
                ", taskNo='" + taskNo + '\'' +
                ", dispatchNo='" + dispatchNo + '\'' +
                ", refUnitPrice='" + refUnitPrice + '\'' +
                ", refAmtMode='" + refAmtMode + '\'' +
                ", refKm='" + refKm + '\'' +
                ", planLoadWeight='" + planLoadWeight + '\'' +
                ", planLoadTime='" + planLoadTime + '\'' +
                ", planUnloadTime='" + planUnloadTime + '\'' +
                ", fromTime='" + fromTime + '\'' +
                ", toTime='" + toTime + '\'' +
                '}';
    }
}
