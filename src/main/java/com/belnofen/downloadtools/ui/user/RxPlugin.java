package com.belnofen.downloadtools.ui.user;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class RxPlugin {
    /** Subscribes on a new thread and delivers on the main thread. */
    public static <T> ObservableTransformer<T, T> fromNewToMainThread() {
        return upstream -> upstream.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }
}
