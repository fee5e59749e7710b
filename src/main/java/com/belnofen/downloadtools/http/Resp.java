package com.belnofen.downloadtools.http;

/**
 * The app API's answer: code (200 = done), msg, data; pass tells whether the account has a password.
 */
public class Resp<T> {
    private int code;
    private String msg;
    private T data;
    private boolean pass;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public boolean isPass() {
        return pass;
    }
}
