/*
 * One transition step: an stype string and its params kept as a single string.
 */
package com.belnofen.pedesxsdk.entity;

public class NewTaskFsmStep {

    private String stype;
    private String params;

    public String getStype() {
        return stype;
    }

    public String getParams() {
        return params;
    }
}
