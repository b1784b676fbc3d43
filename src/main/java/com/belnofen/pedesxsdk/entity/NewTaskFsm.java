/*
 * Holds a task's state machine: a map of states keyed by string, an ordered list of transitions
 * and a stateflow2 string, all read through getters.
 */
package com.belnofen.pedesxsdk.entity;

import java.util.List;
import java.util.Map;

public class NewTaskFsm {

    private String stateflow2;
    private Map<String, NewTaskFsmState> states;
    private List<NewTaskFsmTransition> transitions;

    public String getStateflow2() {
        return stateflow2;
    }

    public Map<String, NewTaskFsmState> getStates() {
        return states;
    }

    public List<NewTaskFsmTransition> getTransitions() {
        return transitions;
    }
}
