/*
 * Seven string fields with plain getters and setters and no logic: each starts as null and keeps
 * whatever a caller sets, with no check on format or length. The map conversion reads fields
 * through their getters, so a field added here needs a public getter as well, or it will be
 * missing from the request.
 */
package com.renvanix.param;

/**
 * The deviceFlow part of every device request. BeanMapConverts.transBean2Map reads the declared
 * fields through their getters.
 */
public class YhTerminalDeviceFlow {
    private String sessionId;
    private String customerId;
    private String staffType;
    private String deviceId;
    private String deviceType;
    /**
     * Date and time are two separate strings and neither format is enforced, so a caller must set
     * both and keep them consistent.
     */
    private String requestDate;
    private String requestTime;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getStaffType() {
        return staffType;
    }

    public void setStaffType(String staffType) {
        this.staffType = staffType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public void setRequestDate(String requestDate) {
        this.requestDate = requestDate;
    }

    public String getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }
}
