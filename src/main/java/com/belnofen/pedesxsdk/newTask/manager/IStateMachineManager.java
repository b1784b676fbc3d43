package com.belnofen.pedesxsdk.newTask.manager;

import com.belnofen.pedesxsdk.entity.NewTaskAction;
import com.belnofen.pedesxsdk.entity.NewTaskFsmState;

public interface IStateMachineManager {

    boolean isInitDone();

    void setAction_id(String action_id);

    NewTaskFsmState getCurrentState(NewTaskAction newTaskAction, boolean check);

    void fire(NewTaskAction newTaskAction);

    void fire(NewTaskAction newTaskAction, String startName);

    void fire(NewTaskAction newTaskAction, String startStatNme, String action);

    void fireWithEvent(String action);

    void fireWithEvent(String event, String param);
}
