/*
 * Contract of the manager of action state machines. isInitDone reports whether setup has finished.
 * The fire overloads drive an action's machine, optionally from a named start state and with a
 * given event, and fireWithEvent sends an event without an action argument.
 */
package com.belnofen.pedesxsdk.newTask.manager;

import com.belnofen.pedesxsdk.entity.NewTaskAction;
import com.belnofen.pedesxsdk.entity.NewTaskFsmState;

public interface IStateMachineManager {

    boolean isInitDone();

    void setAction_id(String action_id);

    NewTaskFsmState getCurrentState(NewTaskAction newTaskAction, boolean check);

    void fire(NewTaskAction newTaskAction);

    void fire(NewTaskAction newTaskAction, String startName);

    void fire(NewTaskAction newTaskAction, String startStateName, String event);

    void fireWithEvent(String event);

    void fireWithEvent(String event, String param);
}
