/*
 * Holds five String fields, with plain getters and setters and no checks: an area name, an
 * available date, two counts and a name.
 */
package com.renvanix.entity;

public class Shangbao {
    private String areaName;
    private String avaliableDate;
    /**
     * Both counts are Strings, so callers must parse them before adding or comparing them as
     * numbers; as text, "10" sorts before "9".
     */
    private String truckCount;
    private String count;
    private String name;

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getAvaliableDate() {
        return avaliableDate;
    }

    public void setAvaliableDate(String avaliableDate) {
        this.avaliableDate = avaliableDate;
    }

    public String getTruckCount() {
        return truckCount;
    }

    public void setTruckCount(String truckCount) {
        this.truckCount = truckCount;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
