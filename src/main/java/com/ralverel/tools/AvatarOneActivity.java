package com.ralverel.tools;

/**
 * 头像: the wallpaper grid over the app API's avatar list.
 */
public class AvatarOneActivity extends WallpaperOneActivity {

    @Override
    protected String title() {
        return "头像";
    }

    @Override
    protected String listUrl() {
        return "https://app.example/avatar.json";
    }
}
