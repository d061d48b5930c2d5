package com.alsalio.muchat.bean;

/**
 * The frame of every server answer: code 0 is success, msg says why not.
 */
public class RSBase {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
