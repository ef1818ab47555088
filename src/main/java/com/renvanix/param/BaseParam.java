/*
 * Both containers are created with the object and handed out live. Editing the map after adding it
 * to the list therefore changes that list entry too, and adding the map twice puts the same map in
 * the list twice.
 */
package com.renvanix.param;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Request parameters: callers fill the map, add it to the list and send the list as "arguments".
 * Both getters return the same instances on every call.
 */
public class BaseParam implements Serializable {
    private Map<String, Object> mapParams = new HashMap<String, Object>();
    private List<Map<String, Object>> listParams = new ArrayList<Map<String, Object>>();

    public BaseParam() {
    }

    public Map<String, Object> getMapParams() {
        return mapParams;
    }

    public List<Map<String, Object>> getListParams() {
        return listParams;
    }
}
