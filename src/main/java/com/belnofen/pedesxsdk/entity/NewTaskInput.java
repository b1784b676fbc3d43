/*
 * Serializable name, type and value strings of one action input; NewTaskAction keeps a list of
 * these, so they must serialize along with it.
 */
package com.belnofen.pedesxsdk.entity;

import java.io.Serializable;

public class NewTaskInput implements Serializable {

    private String name;
    private String type;
    private String value;

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
