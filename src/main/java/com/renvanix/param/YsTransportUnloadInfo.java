/*
 * This mirrors YsTransportLoadInfo field for field, with unload in place of load. It is a data
 * bean and, through @Table on an EntityBase subclass, also an xUtils table. All values are
 * strings, so weights and stage timestamps are never computed or parsed here. Arrival, unload
 * start, unload end and departure each keep a date field and a time field, which callers must set
 * together.
 */
package com.renvanix.param;

import com.lidroid.xutils.db.annotation.Table;
import com.renvanix.entity.EntityBase;

/**
 * unloadInfo of a task: the server's unload record (filled by BeanMapConverts, so the fields are
 * declared here and the DB id stays in EntityBase) and the unload screen's draft table, keyed by
 * taskId. imageUrl belongs to the draft only.
 */
@Table
public class YsTransportUnloadInfo extends EntityBase {
    /**
     * This is the key of the draft row, and uniqueness is not enforced here. Callers look up or
     * replace the row for a task themselves.
     */
    private String taskId;
    /**
     * unloadWeightMao, unloadWeightPi and unloadWeight are text only. Nothing here checks or
     * derives one of them from the others.
     */
    private String unloadWeightMao;
    private String unloadWeightPi;
    private String unloadWeight;
    /**
     * Date and time for each stage are separate fields. Setting only one of them leaves that
     * stage's pair inconsistent.
     */
    private String arriveDate;
    private String arriveTime;
    private String unloadBeginDate;
    private String unloadBeginTime;
    private String unloadEndDate;
    private String unloadEndTime;
    private String leaveDate;
    private String leaveTime;
    /**
     * Stored as a plain string with no format check and sent on unchanged.
     */
    private String unloadEvidence;
    private String imageUrl;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getUnloadWeightMao() {
        return unloadWeightMao;
    }

    public void setUnloadWeightMao(String unloadWeightMao) {
        this.unloadWeightMao = unloadWeightMao;
    }

    public String getUnloadWeightPi() {
        return unloadWeightPi;
    }

    public void setUnloadWeightPi(String unloadWeightPi) {
        this.unloadWeightPi = unloadWeightPi;
    }

    public String getUnloadWeight() {
        return unloadWeight;
    }

    public void setUnloadWeight(String unloadWeight) {
        this.unloadWeight = unloadWeight;
    }

    public String getArriveDate() {
        return arriveDate;
    }

    public void setArriveDate(String arriveDate) {
        this.arriveDate = arriveDate;
    }

    public String getArriveTime() {
        return arriveTime;
    }

    public void setArriveTime(String arriveTime) {
        this.arriveTime = arriveTime;
    }

    public String getUnloadBeginDate() {
        return unloadBeginDate;
    }

    public void setUnloadBeginDate(String unloadBeginDate) {
        this.unloadBeginDate = unloadBeginDate;
    }

    public String getUnloadBeginTime() {
        return unloadBeginTime;
    }

    public void setUnloadBeginTime(String unloadBeginTime) {
        this.unloadBeginTime = unloadBeginTime;
    }

    public String getUnloadEndDate() {
        return unloadEndDate;
    }

    public void setUnloadEndDate(String unloadEndDate) {
        this.unloadEndDate = unloadEndDate;
    }

    public String getUnloadEndTime() {
        return unloadEndTime;
    }

    public void setUnloadEndTime(String unloadEndTime) {
        this.unloadEndTime = unloadEndTime;
    }

    public String getLeaveDate() {
        return leaveDate;
    }

    public void setLeaveDate(String leaveDate) {
        this.leaveDate = leaveDate;
    }

    public String getLeaveTime() {
        return leaveTime;
    }

    public void setLeaveTime(String leaveTime) {
        this.leaveTime = leaveTime;
    }

    public String getUnloadEvidence() {
        return unloadEvidence;
    }

    public void setUnloadEvidence(String unloadEvidence) {
        this.unloadEvidence = unloadEvidence;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
