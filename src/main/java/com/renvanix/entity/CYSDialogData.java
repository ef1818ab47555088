/*
 * Persisted as a row through @Table, with its key inherited from EntityBase; message holds the
 * pushed text as received.
 */
package com.renvanix.entity;

import com.lidroid.xutils.db.annotation.Table;

/**
 * An offer push kept until the carrier's main screen shows it; receiveTime is in milliseconds.
 */
@Table
public class CYSDialogData extends EntityBase {
    private String message;
    /**
     * Kept as a long, so a full millisecond timestamp fits without overflow.
     */
    private long receiveTime;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }
}
