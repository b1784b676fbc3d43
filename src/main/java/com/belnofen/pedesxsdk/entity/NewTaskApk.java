/*
 * Serializable bean for an apk: download, md5, pkg and version strings and an int size.
 * NewTaskConfigs keeps one in its apk field, so it has to serialize together with the configs.
 */
package com.belnofen.pedesxsdk.entity;

import java.io.Serializable;

public class NewTaskApk implements Serializable {

    private String download;
    private String md5;
    private String pkg;
    private String version;
    private int size;

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
