/*
 * The parsed task-list answer. tasks holds the parsed tasks and is left null when parsing fails.
 * taskTag is a JSON array of tag names, which the test reads back with Gson.
 */
package com.belnofen.pedesxsdk.entity.resp;

import com.belnofen.pedesxsdk.entity.NewTaskData;
import java.util.List;

public class RespNewTasks extends BaseResp {

    private String taskTag;
    private List<NewTaskData> tasks;

    public String getTaskTag() {
        return taskTag;
    }

    public void setTaskTag(String taskTag) {
        this.taskTag = taskTag;
    }

    public List<NewTaskData> getTasks() {
        return tasks;
    }

    public void setTasks(List<NewTaskData> tasks) {
        this.tasks = tasks;
    }
}
