package com.xieqing.yfoo.advertising.theme;

import android.content.Context;
import android.content.Intent;

import com.ralverel.tools.BrowerActivity;

/** Opens a page (http or file:///android_asset/...) in the app's browser screen, BrowerActivity. */
public class Broswer {
    public static void open(Context context, String url) {
        context.startActivity(new Intent(context, BrowerActivity.class).putExtra("url", url));
    }
}
