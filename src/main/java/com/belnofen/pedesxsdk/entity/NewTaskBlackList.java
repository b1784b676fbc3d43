/*
 * Serializable triple of from, to and message strings, read through getters; NewTaskData keeps one
 * as its blacklist.
 */
package com.belnofen.pedesxsdk.entity;

import java.io.Serializable;

public class NewTaskBlackList implements Serializable {

    private String from;
    private String to;
    private String message;

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getMessage() {
        return message;
    }
}
