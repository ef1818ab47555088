/*
 * Describes a driver with identity and contact details, current address and coordinates,
 * certificate status, a state value, and the ids and plate numbers of the tractor and the trailer,
 * all as Strings. It extends EntityBase and reads and writes id through getId and setId. clone
 * builds a new Driver and copies every field across, so the copy shares the same String
 * references. Because Strings are immutable, setting a field on one object replaces that reference
 * and leaves the other object unchanged.
 */
package com.renvanix.entity;

/**
 * 
 * 描述：司机实例对象的定义
 *         1).克隆实现本地对象浅克隆;
 */
public class Driver extends EntityBase {
	
	private static final long serialVersionUID = 5296095992831817701L;
	private String address;// 司机当前地址
	private String certificateStatus;// 证件状态
	private String keyId;// 司机的身份证号
	/**
	 * Coordinates are Strings; convert them before any distance or map use, and expect null when
	 * they are unset.
	 */
	private String latitude;// 纬度
	private String longitude;// 经度
	private String mobile;// 司机手机号
	private String name;// 司机真实姓名
	private String state;
	private String truckPaiId;// 挂车id
	private String truckPaiNo;// 挂车车牌号
	private String truckTouId;// 牵引车的id
	private String truckTouNo;// 牵引车牌号
	
	/**
	 * clone relies on this constructor and then fills every field through setters.
	 */
	public Driver(){
		
	}

	public String getCertificateStatus() {
		return certificateStatus;
	}

	public void setCertificateStatus(String certificateStatus) {
		this.certificateStatus = certificateStatus;
	}

	

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}
	
	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTruckPaiId() {
		return truckPaiId;
	}

	public void setTruckPaiId(String truckPaiId) {
		this.truckPaiId = truckPaiId;
	}

	public String getTruckPaiNo() {
		return truckPaiNo;
	}

	public void setTruckPaiNo(String truckPaiNo) {
		this.truckPaiNo = truckPaiNo;
	}

	public String getTruckTouId() {
		return truckTouId;
	}

	public void setTruckTouId(String truckTouId) {
		this.truckTouId = truckTouId;
	}

	public String getTruckTouNo() {
		return truckTouNo;
	}

	public void setTruckTouNo(String truckTouNo) {
		this.truckTouNo = truckTouNo;
	}
	
	/**
	 * Does not call super.clone. It copies id plus all twelve fields declared here, so a field
	 * added to Driver must also be added here, or the copy will lose it.
	 */
	@Override
	public Driver clone(){
		Driver driver = new Driver();
		
		driver.setId(this.getId());
		driver.setKeyId(this.getKeyId());
		driver.setCertificateStatus(this.getCertificateStatus());
		driver.setAddress(this.getAddress());
		driver.setLatitude(this.getLatitude());
		driver.setLongitude(this.getLongitude());
		driver.setMobile(this.getMobile());
		driver.setName(this.getName());
		driver.setState(this.getState());
		driver.setTruckPaiId(truckPaiId);
		driver.setTruckPaiNo(this.truckPaiNo);
		driver.setTruckTouId(truckTouId);
		driver.setTruckTouNo(truckTouNo);
		
		return driver;
	}

	/**
	 * Prints eleven fields; certificateStatus and id are not among them.
	 */
	@Override
	public String toString() {
		return "Driver [name=" + name + ", mobile=" + mobile + ", keyId="
				+ keyId + ", longitude=" + longitude + ", latitude=" + latitude
				+ ", state=" + state + ", address=" + address + ", truckPaiId="
				+ truckPaiId + ", truckPaiNo=" + truckPaiNo + ", truckTouId="
				+ truckTouId + ", truckTouNo=" + truckTouNo + "]";
	}
	
	
}
