package com.belnofen.pedesxsdk.entity;

/**
 * One package's usage record on this device.
 */
public class UsageStatsBean {

    private String packageName;
    private long totalTimeInForeground;

    public UsageStatsBean(String packageName, long totalTimeInForeground) {
        this.packageName = packageName;
        this.totalTimeInForeground = totalTimeInForeground;
    }
}
