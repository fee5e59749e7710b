package com.xieqing.yfoo.advertising.theme;

import android.content.Context;
import android.content.Intent;

/** Opens a page (http or file:///android_asset/...) in the app's browser screen, BrowerActivity. */
public class Broswer {
    public static void open(Context context, String url) {
        context.startActivity(new Intent().setClassName(context, "com.ralverel.tools.BrowerActivity").putExtra("url", url));
    }
}
