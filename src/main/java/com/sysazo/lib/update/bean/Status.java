package com.sysazo.lib.update.bean;

/**
 * Status of the version answer: ret 1 is ok, msg says why not.
 */
public class Status {
    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
