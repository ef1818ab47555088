/*
 * Holds one route section for drawing. getLatlng hands out the stored ArrayList typed as List, so
 * edits made by a caller change these points.
 */
package com.renvanix.entity;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * One risk section of a route: its points, risk level (0 high, 1, 2), name and notice.
 */
public class RoutePathInfo {
    private ArrayList<LatLng> latlng;
    /**
     * An int, so a section whose level is never set reads as 0.
     */
    private int level;
    private String name;
    private String notice;

    public List<LatLng> getLatlng() {
        return latlng;
    }

    public void setLatlng(ArrayList<LatLng> latlng) {
        this.latlng = latlng;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }
}
