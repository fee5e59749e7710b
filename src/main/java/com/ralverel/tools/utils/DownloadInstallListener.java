/*
 * Handles the end of the update APK download that the update dialog's button starts. On success it
 * changes the button label, hides the progress bar and opens the system package installer on the
 * saved APK. On failure it restores the button and shows a toast. UpdateResponseListener creates
 * it and passes in the dialog's button, bar and context.
 */
package com.ralverel.tools.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.downloader.OnDownloadListener;
import com.google.android.material.button.MaterialButton;

import java.io.File;

class DownloadInstallListener implements OnDownloadListener
{
    final UpdateResponseListener owner;

    final MaterialButton updateButton;

    final ProgressBar progressBar;

    final Context context;

    @Override
    public void onDownloadComplete()
    {
        // The click handler in UpdateResponseListener checks for this label, so the next tap on
        // the button opens the installer again.
        updateButton.setText("安装");
        progressBar.setVisibility(View.GONE);
        try
        {
            Intent localIntent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                localIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The authority must match a FileProvider that the app registers. The path is the
                // directory plus file name that the download in UpdateResponseListener writes to.
                localIntent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(FileUtil.getExternalStorageDir().concat("/万能下载器/万能下载器.apk"))), "application/vnd.android.package-archive");
            } 
            else
            {
                localIntent.setDataAndType(Uri.fromFile(new File(FileUtil.getExternalStorageDir().concat("/万能下载器/万能下载器.apk"))), "application/vnd.android.package-archive");
                // A non-Activity context can only start an activity in a new task.
                localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(localIntent);
        } 
        catch (Exception error)
        {
        }
    }

    @Override
    public void onError(com.downloader.Error error)
    {
        // Back to the start, so the button offers the download again.
        updateButton.setText("更新");
        // The label is reset so the next tap starts a new download.
        progressBar.setVisibility(View.GONE);
        Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
    }
	

    DownloadInstallListener(UpdateResponseListener owner, MaterialButton updateButton, ProgressBar progressBar, Context context)
    {
        this.owner = owner;
        this.updateButton = updateButton;
        this.progressBar = progressBar;
        this.context = context;
    }
}
