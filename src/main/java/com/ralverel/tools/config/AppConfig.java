/*
 * Holds the app's download folders as static paths under the external storage directory, one per
 * kind of download, plus a boolean flag. Loading the class creates the folders listed in its
 * static block.
 */
package com.ralverel.tools.config;

import com.ralverel.tools.utils.FileUtil;

public class AppConfig {
    
    /**
     * Every other path starts with this root folder, so each one is a subfolder of it.
     */
    public static String saved_path_root=FileUtil.getExternalStorageDir()+"/万能下载器/";
    public static String saved_path_image=FileUtil.getExternalStorageDir()+"/万能下载器/图片/";
    public static String saved_path_audio=FileUtil.getExternalStorageDir()+"/万能下载器/音频/";
    public static String saved_path_video=FileUtil.getExternalStorageDir()+"/万能下载器/视频/";
    public static String saved_path_other=FileUtil.getExternalStorageDir()+"/万能下载器/其它/";
    public static String saved_path_lanzou=FileUtil.getExternalStorageDir()+"/万能下载器/蓝奏云/";
    public static String saved_path_brower=FileUtil.getExternalStorageDir()+"/万能下载器/浏览器/";
    public static String saved_path_m3u8=FileUtil.getExternalStorageDir()+"/万能下载器/M3U8下载器/";
    public static boolean IS_SHOW_QQ_GRUOP=true;

    // The downloaders write into these folders but do not make them
    static {
        // The field initializers above run before this block because they come first in the
        // source. mkdirs also creates the missing root folder as a parent, and it returns false
        // without throwing when a folder already exists.
        for (String dir : new String[]{saved_path_image, saved_path_audio, saved_path_video, saved_path_lanzou, saved_path_m3u8}) {
            new java.io.File(dir).mkdirs();
        }
    }
    
}
