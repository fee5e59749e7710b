/*
 * Handles the storage-permission answer from the update dialog. When every permission is granted
 * and the button still reads 更新, it sets the button to 请稍等, shows the progress bar and downloads
 * the update's downUrl2 with PRDownloader. The file is saved as 万能下载器.apk in the 万能下载器 folder on
 * external storage. Progress updates the label and the bar. Completion goes to an InstallListener
 * built from this callback. A denial shows a toast.
 */
package com.ralverel.tools.utils;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.downloader.PRDownloader;
import com.google.android.material.button.MaterialButton;
import com.google.gson.internal.LinkedTreeMap;
import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

/**
 * The update dialog's storage permission answer: once granted, downloads the new version into the
 * app folder with progress on the bar and then offers to install it (InstallListener).
 */
class StoragePermissionCallback implements OnPermissionCallback
{
    final MaterialButton updateButton;

    final ProgressBar progressBar;

    final LinkedTreeMap<?,?> update;

    final Context context;

    @Override
    public void onGranted(List<String> permissions, boolean all)
    {
        // A partial grant does nothing. The label check means a repeat grant cannot start a second
        // download once the label has left 更新.
        if (!all || !updateButton.getText().toString().equals("更新")) return;
        updateButton.setText("请稍等");
        progressBar.setVisibility(View.VISIBLE);
        PRDownloader.download(update.get("downUrl2").toString(), FileUtil.getExternalStorageDir().concat("/万能下载器/"), "万能下载器.apk")
            .build()
            .setOnProgressListener(progress -> {
                    updateButton.setText("下载中");
                    progressBar.setIndeterminate(false);
                    // Percent done: for example, 3,000,000 of 12,000,000 bytes gives 25. The
                    // multiply runs in long before the int cast.
                    progressBar.setProgress((int) (progress.currentBytes * 100 / progress.totalBytes));
                })
            .start(new InstallListener(this));
    }

    @Override
    public void onDenied(List<String> permissions, boolean never)
    {
        Toast.makeText(context, "没有读写手机储存的权限，无法下载更新", Toast.LENGTH_SHORT).show();
    }

    StoragePermissionCallback(UpdateResponseListener owner, MaterialButton updateButton, ProgressBar progressBar, LinkedTreeMap<?,?> update, Context context)
    {
        this.updateButton = updateButton;
        this.progressBar = progressBar;
        this.update = update;
        this.context = context;
    }
}
