package com.belnofen.downloadtools.ui.popup;

import android.content.Context;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The membership offer shown before leaving the shop: one button pays, the other leaves.
 * With cancelable false, back and outside touches do not close it, so one of the two must be chosen.
 */
public class VipMarkupPopup {
    public static void show(Context context, boolean cancelable, Function0<Unit> onPay, Function0<Unit> onClose) {
        new MaterialAlertDialogBuilder(context)
                .setTitle("开通会员")
                .setMessage("限时优惠，开通会员即可享受全部功能，确定要离开吗？")
                .setCancelable(cancelable)
                .setPositiveButton("立即开通", (d, w) -> onPay.invoke())
                .setNegativeButton("残忍离开", (d, w) -> onClose.invoke())
                .show();
    }
}
