/*
 * A plain picker row with a copy method; certificateStatus travels alongside key and value.
 */
package com.renvanix.entity;

/**
 * A picker row: key is the id, value the text shown.
 */
public class KeyValueBean {
    private String key;
    private String value;
    private String certificateStatus;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCertificateStatus() {
        return certificateStatus;
    }

    public void setCertificateStatus(String certificateStatus) {
        this.certificateStatus = certificateStatus;
    }

    @Override
    public KeyValueBean clone() {
        KeyValueBean bean = new KeyValueBean();
        bean.setKey(key);
        bean.setValue(value);
        bean.setCertificateStatus(certificateStatus);
        return bean;
    }
}
