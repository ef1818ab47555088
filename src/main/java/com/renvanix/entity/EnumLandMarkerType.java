/*
 * Lists the landmark kinds, each pairing a code with a Chinese display label.
 */
package com.renvanix.entity;

/**
 * 地标类型枚举
 */
public enum EnumLandMarkerType {
    /** 场站 */
    UNLOAGLAND("UNLOAGLAND", "场站"),
    /** 气源地 */
    GASSOURCE("GASSOURCE", "气源地"),
    /** 加油站 */
    GASSTATION("GASSTATION", "加油站"),
    /** 加气站 */
    FILLINGSTATION("FILLINGSTATION", "加气站"),
    /** 维修厂 */
    MAINTENANCESHOP("MAINTENANCESHOP", "维修厂"),
    /** 检查站 */
    CHECKPOINT("CHECKPOINT", "检查站"),
    /** 休息区 */
    RESTAREA("RESTAREA", "休息区"),
    /** 停车场 */
    STOPPIMG("STOPPIMG", "停车场");


    private String value;
    private String desc;

    public String getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Each constant passes a value equal to its own name, so getValue() matches name() and
     * valueOf(value) finds the constant.
     */
    private EnumLandMarkerType(String value, String desc){
        this.value = value;
        this.desc = desc;
    }


}
