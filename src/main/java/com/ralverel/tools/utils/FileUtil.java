/*
 * Returns the absolute path of the device's primary external storage directory.
 */
package com.ralverel.tools.utils;

import android.os.Environment;

public class FileUtil {
    public static String getExternalStorageDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
