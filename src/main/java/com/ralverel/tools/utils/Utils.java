package com.ralverel.tools.utils;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.ProgressBar;

import com.google.android.material.card.MaterialCardView;

import java.util.Map;

public class Utils {
    /** The "config" object of the update document. */
    public static Map<?, ?> config;

    /** The loading dialog shown last by LoadingDialog. */
    public static Dialog loadDialog;

    public static long getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static void LoadingDialog(Context context) {
        loadDialog = new Dialog(context);
        loadDialog.setContentView(new ProgressBar(context));
        loadDialog.setCancelable(false);
        loadDialog.show();
    }

    /** Rounds the card's corners, in dp: top-left, top-right, bottom-right, bottom-left. */
    public static void cardViewShape(Context context, MaterialCardView card, int topLeft, int topRight, int bottomRight, int bottomLeft) {
        float dp = context.getResources().getDisplayMetrics().density;
        card.setShapeAppearanceModel(card.getShapeAppearanceModel().toBuilder()
                .setTopLeftCornerSize(topLeft * dp).setTopRightCornerSize(topRight * dp)
                .setBottomRightCornerSize(bottomRight * dp).setBottomLeftCornerSize(bottomLeft * dp).build());
    }

    /** The clipboard's text, or "". */
    public static CharSequence paste(Context context) {
        ClipData clip = ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) return "";
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? "" : text;
    }

    /** The text between the first {@code start} and the next {@code end} after it, or "" when either is missing. */
    public static String JieQu(Context context, String text, String start, String end) {
        int i = text.indexOf(start);
        if (i < 0) return "";
        i += start.length();
        int j = text.indexOf(end, i);
        return j < 0 ? "" : text.substring(i, j);
    }
}
