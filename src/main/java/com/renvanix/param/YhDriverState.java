/*
 * A plain holder of three strings with getters and setters and no checks or conversion, so any
 * field never set stays null when the bean is read.
 */
package com.renvanix.param;

/**
 * The driverState part of the GPS upload, turned into a map by BeanMapConverts.transBean2Map.
 */
public class YhDriverState {
    /**
     * The location values are kept as text and are never parsed here.
     */
    private String locationX;
    private String locationY;
    private String address;

    public String getLocationX() {
        return locationX;
    }

    public void setLocationX(String locationX) {
        this.locationX = locationX;
    }

    public String getLocationY() {
        return locationY;
    }

    public void setLocationY(String locationY) {
        this.locationY = locationY;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
