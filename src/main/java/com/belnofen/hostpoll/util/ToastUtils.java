package com.belnofen.hostpoll.util;

/** Short toasts from any thread (hands on to utilcode's ToastUtils). */
public class ToastUtils {
    public static void toast(String msg) {
        com.blankj.utilcode.util.ToastUtils.showShort(msg);
    }

    public static void shortShow(String msg) {
        com.blankj.utilcode.util.ToastUtils.showShort(msg);
    }
}
