package com.e4a.runtime;

import android.content.Context;

import com.blankj.utilcode.util.Utils;

/** 上下文操作: the application's global context. */
public class u4e0au4e0bu6587u64cdu4f5c {
    public static Context 取全局上下文() {
        return Utils.getApp();
    }
}
