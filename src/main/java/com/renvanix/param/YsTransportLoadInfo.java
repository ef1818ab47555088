/*
 * The same class serves as a data bean and, through @Table on an EntityBase subclass, as an xUtils
 * table. Every column is a string, weights and dates included, so nothing here does arithmetic or
 * parses a date. Each stage of the load (arrival, start, end, departure) keeps its date and its
 * time in separate fields, and callers must fill them in pairs.
 */
package com.renvanix.param;

import com.lidroid.xutils.db.annotation.Table;
import com.renvanix.entity.EntityBase;

/**
 * loadInfo of a task: the server's load record (filled by BeanMapConverts, so the fields are
 * declared here and the DB id stays in EntityBase) and the load screen's draft table, keyed by
 * taskId. imageUrl belongs to the draft only.
 */
@Table
public class YsTransportLoadInfo extends EntityBase {
    /**
     * This is the key of the draft row. The class does not enforce uniqueness, so callers must
     * find or replace the existing row for a task themselves.
     */
    private String taskId;
    /**
     * The three weight fields, loadWeightMao, loadWeightPi and loadWeight, are stored as text. Any
     * relation between them is worked out by callers and never checked here.
     */
    private String loadWeightMao;
    private String loadWeightPi;
    private String loadWeight;
    /**
     * Each stage keeps its date and its time in two fields. An update that sets only one of them
     * leaves the pair out of step.
     */
    private String arriveDate;
    private String arriveTime;
    private String loadBeginDate;
    private String loadBeginTime;
    private String loadEndDate;
    private String loadEndTime;
    private String leaveDate;
    private String leaveTime;
    /**
     * A plain string with no format check; whatever the caller puts here is copied through
     * unchanged.
     */
    private String loadEvidence;
    private String imageUrl;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getLoadWeightMao() {
        return loadWeightMao;
    }

    public void setLoadWeightMao(String loadWeightMao) {
        this.loadWeightMao = loadWeightMao;
    }

    public String getLoadWeightPi() {
        return loadWeightPi;
    }

    public void setLoadWeightPi(String loadWeightPi) {
        this.loadWeightPi = loadWeightPi;
    }

    public String getLoadWeight() {
        return loadWeight;
    }

    public void setLoadWeight(String loadWeight) {
        this.loadWeight = loadWeight;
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

    public String getLoadBeginDate() {
        return loadBeginDate;
    }

    public void setLoadBeginDate(String loadBeginDate) {
        this.loadBeginDate = loadBeginDate;
    }

    public String getLoadBeginTime() {
        return loadBeginTime;
    }

    public void setLoadBeginTime(String loadBeginTime) {
        this.loadBeginTime = loadBeginTime;
    }

    public String getLoadEndDate() {
        return loadEndDate;
    }

    public void setLoadEndDate(String loadEndDate) {
        this.loadEndDate = loadEndDate;
    }

    public String getLoadEndTime() {
        return loadEndTime;
    }

    public void setLoadEndTime(String loadEndTime) {
        this.loadEndTime = loadEndTime;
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

    public String getLoadEvidence() {
        return loadEvidence;
    }

    public void setLoadEvidence(String loadEvidence) {
        this.loadEvidence = loadEvidence;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
