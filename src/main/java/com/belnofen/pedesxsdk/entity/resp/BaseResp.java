/*
 * Base of parsed server answers: ok marks success, and msg carries the result message that the
 * tests read when an answer fails.
 */
package com.belnofen.pedesxsdk.entity.resp;

public class BaseResp {

    private boolean ok;
    private String msg;

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
