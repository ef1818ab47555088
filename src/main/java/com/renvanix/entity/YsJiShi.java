/*
 * Holds one transport plan offer as a database entity through xUtils' @Table annotation. It covers
 * the shipper, planned load weight and dates, origin and destination names and times, reference
 * distance, freight price and unit, the offer flag, difference ranges and cost settings. Every
 * field is a String, so numbers, dates and flags arrive and leave as text, and any calculation
 * needs parsing by the caller. No field carries @Column, unlike AppConfig, so how fields map to
 * columns rests on the library's defaults. The accessors only store and return values, and
 * toString prints every field declared here.
 */
package com.renvanix.entity;

import com.lidroid.xutils.db.annotation.Table;

@Table
public class YsJiShi extends EntityBase {

	private static final long serialVersionUID = -8330698268383913179L;
	// 托运商信息
	private String createCompanyName;
	// 计划装车量
	private String planLoadWeight;
	// 参考距离
	private String refKm;
	// 计划装车日期
	private String planLoadDate;
	// 计划卸车日期
	private String planUnloadDate;
	// 计划Id
	private String pkId;
	// 装车地名称
	private String fromName;
	// 卸货地名称
	private String toName;
	// 剩余时间
	private String remainTime;
	// 计划装车时间
	private String fromTime;
	// 计划到达时间
	private String toTime;
	// 运费单价
	private String price;
	// 运费单价单位
	private String unit;
	//是否已经出价
	private String isOffer;
	/**
	 * Stored and printed like the other fields; nothing in this class reads it.
	 */
	private String jrnId;
	//差异范围
	private String diffRangeQt;
	//当前差异
	private String diffRangeYt;
	/**
	 * supTime and supPrice are plain text like the rest; no check ties them to price or fromTime.
	 */
	private String supTime;
	private String supPrice;
    //费用金额
    private String costAmt;
    //计费方式
    private String costMode;
    //超偏差处理方式
    private String diffProcMode;

	public String getCreateCompanyName() {
		return createCompanyName;
	}

	public void setCreateCompanyName(String createCompanyName) {
		this.createCompanyName = createCompanyName;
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

	public String getPlanLoadDate() {
		return planLoadDate;
	}

	public void setPlanLoadDate(String planLoadDate) {
		this.planLoadDate = planLoadDate;
	}

	public String getPlanUnloadDate() {
		return planUnloadDate;
	}

	public void setPlanUnloadDate(String planUnloadDate) {
		this.planUnloadDate = planUnloadDate;
	}

	public String getPkId() {
		return pkId;
	}

	public void setPkId(String pkId) {
		this.pkId = pkId;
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

	public String getRemainTime() {
		return remainTime;
	}

	public void setRemainTime(String remainTime) {
		this.remainTime = remainTime;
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
	 * Returns the price text as set. A caller that multiplies it by planLoadWeight must parse
	 * both, and a null or non-numeric value will fail there, not here.
	 */
	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * isOffer is a String rather than a boolean, so callers compare it as text; an unset flag
	 * comes back as null, not false.
	 */
	public String getIsOffer() {
		return isOffer;
	}

	public void setIsOffer(String isOffer) {
		this.isOffer = isOffer;
	}

	public String getJrnId() {
		return jrnId;
	}

	public void setJrnId(String jrnId) {
		this.jrnId = jrnId;
	}

	/**
	 * diffRangeQt and diffRangeYt are kept as separate strings; nothing here compares the current
	 * difference against the allowed range.
	 */
	public String getDiffRangeQt() {
		return diffRangeQt;
	}

	public void setDiffRangeQt(String diffRangeQt) {
		this.diffRangeQt = diffRangeQt;
	}

	public String getDiffRangeYt() {
		return diffRangeYt;
	}

	public void setDiffRangeYt(String diffRangeYt) {
		this.diffRangeYt = diffRangeYt;
	}

	public String getSupTime() {
		return supTime;
	}

	public void setSupTime(String supTime) {
		this.supTime = supTime;
	}

	public String getSupPrice() {
		return supPrice;
	}

	public void setSupPrice(String supPrice) {
		this.supPrice = supPrice;
	}

    public String getCostAmt() {
        return costAmt;
    }

    public void setCostAmt(String costAmt) {
        this.costAmt = costAmt;
    }

    public String getCostMode() {
        return costMode;
    }

    public void setCostMode(String costMode) {
        this.costMode = costMode;
    }

    public String getDiffProcMode() {
        return diffProcMode;
    }

    public void setDiffProcMode(String diffProcMode) {
        this.diffProcMode = diffProcMode;
    }

    /**
     * Lists all twenty-two declared fields in declaration order, and unset ones print as null. A
     * plan with only pkId set to P1 gives a string containing "pkId=P1" among "=null" entries.
     * Fields of EntityBase are not printed.
     */
    @Override
	public String toString() {
		return "YsJiShi [createCompanyName=" + createCompanyName
				+ ", planLoadWeight=" + planLoadWeight + ", refKm=" + refKm
				+ ", planLoadDate=" + planLoadDate + ", planUnloadDate="
				+ planUnloadDate + ", pkId=" + pkId + ", fromName=" + fromName
				+ ", toName=" + toName + ", remainTime=" + remainTime
				+ ", fromTime=" + fromTime + ", toTime=" + toTime + ", price="
				+ price + ", unit=" + unit + ", isOffer=" + isOffer
				+ ", jrnId=" + jrnId + ", diffRangeQt=" + diffRangeQt
				+ ", diffRangeYt=" + diffRangeYt + ", supTime=" + supTime
				+ ", supPrice=" + supPrice + ", costAmt=" + costAmt
                + ", costMode=" + costMode + ", diffProcMode=" + diffProcMode
                + "]";
	}
}
