/*
 * Carries the answer to an action commit: result and state strings, gain, remaining counts and
 * time, a withdraw flag, and the action id and type it concerns. Unlike most entities here, it is
 * not Serializable.
 */
package com.belnofen.pedesxsdk.entity;

public class NewTaskCommitResult {

    private String result;
    private String state;
    private String gain;
    private Long leftTime;
    /**
     * The boxed Integers and the Long leftTime are null when absent, so callers have to check them
     * before unboxing; withdraw is a primitive and reads false instead.
     */
    private Integer availRepeated;
    private Integer availNewsRepeated;
    private Integer avail;
    private boolean withdraw;
    private String actionId;
    private String actionType;

    public String getResult() {
        return result;
    }

    public String getState() {
        return state;
    }

    public String getGain() {
        return gain;
    }

    public Long getLeftTime() {
        return leftTime;
    }

    public Integer getAvailRepeated() {
        return availRepeated;
    }

    public Integer getAvailNewsRepeated() {
        return availNewsRepeated;
    }

    public Integer getAvail() {
        return avail;
    }

    public boolean isWithdraw() {
        return withdraw;
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }
}
