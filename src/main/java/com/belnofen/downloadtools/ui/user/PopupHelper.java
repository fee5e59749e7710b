/*
 * Shows a payment-check dialog whose two buttons, not paid and paid, both run the same runnable
 * when it is non-null. The caller therefore has to find out the real payment state itself.
 */
package com.belnofen.downloadtools.ui.user;

import android.content.Context;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class PopupHelper {
    public static void showPayResult(Context context, Runnable runnable) {
        // Back and outside taps are disabled, and the trailing false keeps the cancel button
        // shown, so the user must press one of the two buttons.
        new XPopup.Builder(context)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asConfirm("温馨提示", "是否支付完成？", "未支付", "已支付", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                }, false)
                .show();
    }
}
