/*
 * Every stored entity inherits this int key, which reads 0 on any object that has not been given
 * one.
 */
package com.renvanix.entity;

import java.io.Serializable;

/**
 * Base of the stored entities: id is the xUtils auto-increment key.
 */
public class EntityBase implements Serializable {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
