/*
 * Only resultStr has a setter, so the other fields are filled by reflection during JSON parsing
 * and stay null when a reply lacks them; T sets the type that data is read into.
 */
package com.renvanix.base;

import java.util.List;
import java.util.Map;

/**
 * 接口返回结果：设备接口用 state/stateDescribe/results，web接口用 code/message/data；
 * resultStr 是 GsonParser 存下的原始报文
 */
public class BaseResult<T> {

    private String state;
    private String stateDescribe;
    /**
     * Each row arrives as a loose map, so its values are Objects of whatever type the parser
     * produced.
     */
    private List<Map<String, Object>> results;
    private String code;
    private String message;
    private T data;
    private String resultStr;

    public String getState() {
        return state;
    }

    public String getStateDescribe() {
        return stateDescribe;
    }

    public List<Map<String, Object>> getResults() {
        return results;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public String getResultStr() {
        return resultStr;
    }

    public void setResultStr(String resultStr) {
        this.resultStr = resultStr;
    }
}
