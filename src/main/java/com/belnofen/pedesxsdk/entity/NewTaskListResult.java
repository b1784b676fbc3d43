/*
 * Holds a list answer: a result string, a tag, a usage-permission flag, a blacklist, and values,
 * which is a list of rows, each a list of untyped objects, so readers cast each cell.
 */
package com.belnofen.pedesxsdk.entity;

import java.util.List;

public class NewTaskListResult {

    private String result;
    private String tag;
    private boolean checkUsagePermission;
    private NewTaskBlackList newTaskBlackList;
    private List<List<Object>> values;

    public String getResult() {
        return result;
    }

    public String getTag() {
        return tag;
    }

    public boolean isCheckUsagePermission() {
        return checkUsagePermission;
    }

    public NewTaskBlackList getNewTaskBlackList() {
        return newTaskBlackList;
    }

    public List<List<Object>> getValues() {
        return values;
    }
}
