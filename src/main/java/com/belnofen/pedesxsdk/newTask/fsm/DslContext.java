package com.belnofen.pedesxsdk.newTask.fsm;

import com.belnofen.pedesxsdk.entity.NewTaskFsmStep;

import java.util.List;

/**
 * What one firing carries: the action id (param), an extra value (param2), and, once a
 * transition ran, its steps and its next event.
 */
public class DslContext {

    private Object param;
    private Object param2;
    private List<NewTaskFsmStep> steps;
    private String next;

    public Object getParam() {
        return param;
    }

    public void setParam(Object param) {
        this.param = param;
    }

    public Object getParam2() {
        return param2;
    }

    public void setParam2(Object param2) {
        this.param2 = param2;
    }

    public List<NewTaskFsmStep> getSteps() {
        return steps;
    }

    public void setSteps(List<NewTaskFsmStep> steps) {
        this.steps = steps;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public boolean hasNextEvent() {
        return next != null && !"".equals(next);
    }

    public String nextEvent() {
        return next;
    }
}
