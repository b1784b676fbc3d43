/*
 * Holds a task action's classification: two int coefficients plus tag and category strings. It
 * implements Serializable because NewTaskAction, which is itself serialized, keeps one in a field.
 */
package com.belnofen.pedesxsdk.entity;

import java.io.Serializable;

public class Classification implements Serializable {

    private int biz_coefficient;
    private String tag;
    private String category;
    private int dif_coefficient;

    public void setBiz_coefficient(int biz_coefficient) {
        this.biz_coefficient = biz_coefficient;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDif_coefficient(int dif_coefficient) {
        this.dif_coefficient = dif_coefficient;
    }
}
