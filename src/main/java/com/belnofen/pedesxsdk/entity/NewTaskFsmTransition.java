/*
 * One state-machine transition: from and to state names, an event string, an ordered list of steps
 * and a next string, all exposed through getters.
 */
package com.belnofen.pedesxsdk.entity;

import java.util.List;

public class NewTaskFsmTransition {

    private String from;
    private String to;
    private String event;
    private List<NewTaskFsmStep> steps;
    private String next;

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getEvent() {
        return event;
    }

    public List<NewTaskFsmStep> getSteps() {
        return steps;
    }

    public String getNext() {
        return next;
    }
}
