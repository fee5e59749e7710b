package com.wan.tools.wxapi;

/** A WeChat result posted on EventBus: type 1 = sign-in (auth) with its code. */
public class WeiXin {
    private final int type;
    private final String code;

    public WeiXin(int type, String code) {
        this.type = type;
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public String getCode() {
        return code;
    }
}
