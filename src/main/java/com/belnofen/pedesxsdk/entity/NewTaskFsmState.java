/*
 * One machine state with name, value, isSatisfied and default_action strings; isSatisfied is a
 * String, not a boolean, so reading it as a flag needs a string comparison.
 */
package com.belnofen.pedesxsdk.entity;

public class NewTaskFsmState {

    private String name;
    private String value;
    private String isSatisfied;
    private String default_action;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getIsSatisfied() {
        return isSatisfied;
    }

    public String getDefault_action() {
        return default_action;
    }
}
