/*
 * Holds a task's configuration: display states and text slots, tab and tag lists, on-shelf time,
 * price and pass rate, and flags for recommended, novice, markup and activity tasks. It also holds
 * the check switches, the apk and some counters. NewTaskData keeps it alongside its configMap. It
 * is Serializable and nests the Serializable NewTaskApk, so it can travel inside NewTaskData in a
 * Bundle.
 */
package com.belnofen.pedesxsdk.entity;

import java.io.Serializable;
import java.util.List;

public class NewTaskConfigs implements Serializable {

    private String type;
    private String format;
    private String state1;
    private String state2;
    private String t1;
    private String t2;
    /**
     * t3 is a list while t1, t2 and t4 are single strings; tabs, task_tag_list and
     * task_category_list are lists too, and each needs a serializable implementation when the
     * configs are serialized.
     */
    private List<String> t3;
    private String t4;
    private List<String> tabs;
    private String recommended_reason;
    private List<String> task_tag_list;
    private List<String> task_category_list;
    /**
     * onshelf_time is a primitive long and reads 0 when never set.
     */
    private long onshelf_time;
    private String price;
    private boolean checkApk;
    /**
     * pass_rate is a float and reads 0.0 when never set.
     */
    private float pass_rate;
    private boolean recommendTask;
    private boolean noviceTask;
    private String noviceActionId;
    private boolean markupTask;
    /**
     * The three prize values are strings, unlike the int totalGain, so comparing them numerically
     * needs parsing first.
     */
    private String originalPrize;
    private String novicePrize;
    private String markupPrize;
    private boolean activity;
    private boolean checkSrc;
    /**
     * This checkUsage is independent of NewTaskAction's field of the same name, and setting one
     * leaves the other unchanged.
     */
    private boolean checkUsage;
    /**
     * apk stays null until setApk is called, so a chain such as getApk().getPkg() needs a null
     * check.
     */
    private NewTaskApk apk;
    private int online;
    private int left_day;
    private int totalGain;

    public void setType(String type) {
        this.type = type;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getState1() {
        return state1;
    }

    public void setState1(String state1) {
        this.state1 = state1;
    }

    public void setState2(String state2) {
        this.state2 = state2;
    }

    public void setT1(String t1) {
        this.t1 = t1;
    }

    public void setT2(String t2) {
        this.t2 = t2;
    }

    public void setT3(List<String> t3) {
        this.t3 = t3;
    }

    public void setT4(String t4) {
        this.t4 = t4;
    }

    public void setTabs(List<String> tabs) {
        this.tabs = tabs;
    }

    public void setRecommended_reason(String recommended_reason) {
        this.recommended_reason = recommended_reason;
    }

    public void setTask_tag_list(List<String> task_tag_list) {
        this.task_tag_list = task_tag_list;
    }

    public void setTask_category_list(List<String> task_category_list) {
        this.task_category_list = task_category_list;
    }

    public void setOnshelf_time(long onshelf_time) {
        this.onshelf_time = onshelf_time;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setCheckApk(boolean checkApk) {
        this.checkApk = checkApk;
    }

    public void setPass_rate(float pass_rate) {
        this.pass_rate = pass_rate;
    }

    public boolean isRecommendTask() {
        return recommendTask;
    }

    public void setRecommendTask(boolean recommendTask) {
        this.recommendTask = recommendTask;
    }

    public boolean isNoviceTask() {
        return noviceTask;
    }

    public void setNoviceTask(boolean noviceTask) {
        this.noviceTask = noviceTask;
    }

    public String getNoviceActionId() {
        return noviceActionId;
    }

    public void setMarkupTask(boolean markupTask) {
        this.markupTask = markupTask;
    }

    public void setOriginalPrize(String originalPrize) {
        this.originalPrize = originalPrize;
    }

    public void setNovicePrize(String novicePrize) {
        this.novicePrize = novicePrize;
    }

    public void setMarkupPrize(String markupPrize) {
        this.markupPrize = markupPrize;
    }

    public boolean isActivity() {
        return activity;
    }

    public void setActivity(boolean activity) {
        this.activity = activity;
    }

    public void setCheckSrc(boolean checkSrc) {
        this.checkSrc = checkSrc;
    }

    public boolean isCheckUsage() {
        return checkUsage;
    }

    public void setCheckUsage(boolean checkUsage) {
        this.checkUsage = checkUsage;
    }

    public NewTaskApk getApk() {
        return apk;
    }

    public void setApk(NewTaskApk apk) {
        this.apk = apk;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public void setLeft_day(int left_day) {
        this.left_day = left_day;
    }

    public void setTotalGain(int totalGain) {
        this.totalGain = totalGain;
    }
}
