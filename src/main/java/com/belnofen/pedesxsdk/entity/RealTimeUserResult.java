/*
 * A BaseResp subclass carrying a result string and a nested static User whose coinsAvail is an int
 * that reads 0 when absent.
 */
package com.belnofen.pedesxsdk.entity;

import com.belnofen.pedesxsdk.entity.resp.BaseResp;

public class RealTimeUserResult extends BaseResp {

    private String result;
    private User user;

    public String getResult() {
        return result;
    }

    public User getUser() {
        return user;
    }

    public static class User {

        private int coinsAvail;

        public int getCoinsAvail() {
            return coinsAvail;
        }
    }
}
