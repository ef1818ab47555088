/*
 * Has no setters, so its fields are filled by reflection during JSON parsing; any field missing
 * from the reply stays null.
 */
package com.renvanix.base;

import java.util.Map;

/**
 * 图片上传返回结果：code, message, data（含 path）
 */
public class BaseResultForImage {

    private String code;
    private String message;
    private Map<String, Object> data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
