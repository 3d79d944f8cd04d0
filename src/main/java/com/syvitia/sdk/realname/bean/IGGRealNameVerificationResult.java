/*
 * Mutable bean holding a real-name check outcome: a top-level state and a minor flag, each set and
 * read through a plain setter and getter.
 */
package com.syvitia.sdk.realname.bean;

/**
 * 实名认证结果
 */
public class IGGRealNameVerificationResult {
    /**
     * 一级状态
     */
    private IGGRealNameVerificationState state;

    /**
     * 是否未成年
     */
    private boolean isMinor;

    public IGGRealNameVerificationState getState() {
        return state;
    }

    public void setState(IGGRealNameVerificationState state) {
        this.state = state;
    }

    public boolean isMinor() {
        return isMinor;
    }

    public void setMinor(boolean minor) {
        isMinor = minor;
    }

    @Override
    public String toString() {
        // Appends both fields to Object's default class-name-and-hash form.
        return super.toString() +
                "state:" + state + "," +
                "isMinor:" + isMinor + ")";
    }
}
