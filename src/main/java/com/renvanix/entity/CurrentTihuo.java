/*
 * Carries one lading record: identifiers, status, times, weights, vehicle plates and a driver
 * name, all held as Strings, plus an isCheck flag for whether the item is selected. The getters
 * and setters only store and return values, with no checks or conversion. The class implements
 * Serializable, and every field is a String or boolean, so an instance can be serialized whole.
 */
package com.renvanix.entity;

import java.io.Serializable;

// 装货信息.
public class CurrentTihuo implements Serializable {

    public String getLadingId() {
        return ladingId;
    }

    public void setLadingId(String ladingId) {
        this.ladingId = ladingId;
    }

    // 提单Id
    private String ladingId;
    // 提单编号
    private String ladingNo;
    // 状态
    private String status;
    // 要求提货时间
    private String requestLoadingTime;
    // 煤矿 小组id
    private String id;
    /**
     * Included in toString, unlike the driver name and the two fields after it.
     */
    private String sourceName;
    // 到达时间
    private String loadingEndTime;
    // 净重
    private String suttle;
    // 牵引车牌号
    private String tractorPlate;
    // 挂车车牌号
    private String semitrailerPlate;
    // 是否被选中.
    private boolean isCheck;

    /**
     * Set and read only through its accessors; toString leaves it out.
     */
    private String driverName;

    /**
     * Kept as text like suttle, so any arithmetic needs parsing first; a null or non-numeric value
     * fails at that point, not here.
     */
    private String notAssociatedWeight;
    //申请id
    private String dispatchInfoid;

    public String getLadingNo() {
        return ladingNo;
    }

    public void setLadingNo(String ladingNo) {
        this.ladingNo = ladingNo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRequestLoadingTime() {
        return requestLoadingTime;
    }

    public void setRequestLoadingTime(String requestLoadingTime) {
        this.requestLoadingTime = requestLoadingTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getLoadingEndTime() {
        return loadingEndTime;
    }

    public void setLoadingEndTime(String loadingEndTime) {
        this.loadingEndTime = loadingEndTime;
    }

    public String getSuttle() {
        return suttle;
    }

    public void setSuttle(String suttle) {
        this.suttle = suttle;
    }

    public String getTractorPlate() {
        return tractorPlate;
    }

    public void setTractorPlate(String tractorPlate) {
        this.tractorPlate = tractorPlate;
    }

    public String getSemitrailerPlate() {
        return semitrailerPlate;
    }

    public void setSemitrailerPlate(String semitrailerPlate) {
        this.semitrailerPlate = semitrailerPlate;
    }

    /**
     * The field is named isCheck but the accessors are isCheck and setCheck, following the
     * JavaBeans boolean naming rule, so the property seen through them is named check.
     */
    public boolean isCheck() {
        return this.isCheck;
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getNotAssociatedWeight() {
        return notAssociatedWeight;
    }

    public void setNotAssociatedWeight(String notAssociatedWeight) {
        this.notAssociatedWeight = notAssociatedWeight;
    }

    public String getDispatchInfoid() {
        return dispatchInfoid;
    }

    public void setDispatchInfoid(String dispatchInfoid) {
        this.dispatchInfoid = dispatchInfoid;
    }

    /**
     * Prints ten of the fourteen fields in declaration order, leaving out isCheck, driverName,
     * notAssociatedWeight and dispatchInfoid; unset fields print as null, so an item with only
     * ladingNo set to L1 gives "CurrentTihuo [ladingId=null, ladingNo=L1, status=null, ...]".
     */
    @Override
    public String toString() {
        return "CurrentTihuo [ladingId=" + ladingId + ", ladingNo="
                + ladingNo + ", status=" + status + ", requestLoadingTime="
                + requestLoadingTime + ", id=" + id + ", sourceName="
                + sourceName + ", loadingEndTime=" + loadingEndTime
                + ", suttle=" + suttle + ", tractorPlate=" + tractorPlate
                + ", semitrailerPlate=" + semitrailerPlate + "]";
    }


}
