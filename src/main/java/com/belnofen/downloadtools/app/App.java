package com.belnofen.downloadtools.app;

import android.app.Application;

import com.arialyy.aria.core.Aria;
import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.wan.tools.HostSetting;

import java.io.InputStream;

import timber.log.Timber;

/**
 * Starts what the libraries need: utilcode's global context (also the e4a global context), Aria,
 * Timber, and Glide over the app's OkHttp client.
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        com.blankj.utilcode.util.Utils.init(this);
        Aria.init(this);
        Timber.plant(new Timber.DebugTree());
        Glide.get(this).getRegistry().replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(HostSetting.client().build()));
    }
}
