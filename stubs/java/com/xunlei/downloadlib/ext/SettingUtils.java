// Library replacement for the xunlei downloadlib SettingUtils, not the library itself: string
// settings kept in the app's SharedPreferences file "settings".
package com.xunlei.downloadlib.ext;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

public class SettingUtils {
    private static SharedPreferences prefs() {
        return Utils.getApp().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static String getStringSetting(String key, String def) {
        return prefs().getString(key, def);
    }

    public static void setStringSetting(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }
}
