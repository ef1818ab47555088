/*
 * Carries the data of one loading step: the lading and loading ids, the arrival and loading end
 * times, the weights before and after loading, the net weight and the path of the weigh slip
 * image. Every value is a String, and the accessors only store and return it.
 */
package com.renvanix.entity;

public class TihuoDoloadData {
    //提货id
    private String ladingId;
    //装货id
    private String loadingId;
    //到达装货时间
    private String arriveLoadingTime;
    //装货后磅检净重
    private String afterLoadingWeight;
    //装货前检磅重量
    private String beforeLoadingWeight;
    //装货结束时间
    private String loadingEndTime;
    //净重
    private String suttle;
    //磅单图片地址
    private String poundImg;
    public String getLadingId() {
        return ladingId;
    }
    public void setLadingId(String ladingId) {
        this.ladingId = ladingId;
    }
    public String getLoadingId() {
        return loadingId;
    }
    public void setLoadingId(String loadingId) {
        this.loadingId = loadingId;
    }
    public String getLoadingEndTime() {
        return loadingEndTime;
    }
    public void setLoadingEndTime(String loadingEndTime) {
        this.loadingEndTime = loadingEndTime;
    }
    public String getAfterLoadingWeight() {
        return afterLoadingWeight;
    }
    public void setAfterLoadingWeight(String afterLoadingWeight) {
        this.afterLoadingWeight = afterLoadingWeight;
    }
    public String getBeforeLoadingWeight() {
        return beforeLoadingWeight;
    }
    public void setBeforeLoadingWeight(String beforeLoadingWeight) {
        this.beforeLoadingWeight = beforeLoadingWeight;
    }
    /**
     * suttle is stored as set; nothing here derives it from the two weights. With a before weight
     * of 15.2 and an after weight of 45.2, it stays null until a caller sets 30.0 or any other
     * value.
     */
    public String getSuttle() {
        return suttle;
    }
    public void setSuttle(String suttle) {
        this.suttle = suttle;
    }
    public String getPoundImg() {
        return poundImg;
    }
    public void setPoundImg(String poundImg) {
        this.poundImg = poundImg;
    }
    public String getArriveLoadingTime() {
        return arriveLoadingTime;
    }
    public void setArriveLoadingTime(String arriveLoadingTime) {
        this.arriveLoadingTime = arriveLoadingTime;
    }
}
