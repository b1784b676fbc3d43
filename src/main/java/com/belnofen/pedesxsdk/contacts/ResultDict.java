/*
 * Three fixed constants, each pairing a code string with a message; getByCode maps a code string
 * back to its constant.
 */
package com.belnofen.pedesxsdk.contacts;

/**
 * Result codes of the task server and their messages.
 */
public enum ResultDict {

    /**
     * Codes are compared as strings, so "0000" and "0" are different codes.
     */
    SUCCESS("0000", "成功"),
    TASK_NOT_FOUND("1001", "任务不存在"),
    FAIL("9999", "请求失败，请稍后重试");

    private final String code;
    private final String value;

    ResultDict(String code, String value) {
        this.code = code;
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    /**
     * An unknown code gives FAIL.
     */
    public static ResultDict getByCode(String code) {
        // Linear scan that calls equals on each constant's own code, so a null argument matches
        // nothing and yields FAIL, as does an unlisted code such as "1002".
        for (ResultDict dict : values()) {
            if (dict.code.equals(code)) {
                return dict;
            }
        }
        return FAIL;
    }
}
