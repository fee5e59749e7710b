/*
 * Opens the package installer on the downloaded APK in the same way as DownloadInstallListener. It
 * reads the button, the progress bar and the context from the fields of its
 * StoragePermissionCallback owner instead of holding its own. Its error callback is empty, so on
 * failure the button and bar stay as they are.
 */
package com.ralverel.tools.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.content.FileProvider;

import com.downloader.OnDownloadListener;

import java.io.File;

class InstallListener implements OnDownloadListener
{  
    /**
     * The owner's updateButton, progressBar and context fields are read only when the download
     * completes, so they must be set by then.
     */
    final StoragePermissionCallback owner;

    public void onDownloadComplete()
    {
        owner.updateButton.setText("安装");
        owner.progressBar.setVisibility(View.GONE);
        try
        {
            Intent localIntent = new Intent(Intent.ACTION_VIEW);
            // Android N and later need a content URI. Older versions take the plain file URI from
            // the else branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                localIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                localIntent.setDataAndType(FileProvider.getUriForFile(owner.context, owner.context.getPackageName() + ".provider", new File(FileUtil.getExternalStorageDir().concat("/万能下载器/万能下载器.apk"))), "application/vnd.android.package-archive");
            } 
            else
            {
                localIntent.setDataAndType(Uri.fromFile(new File(FileUtil.getExternalStorageDir().concat("/万能下载器/万能下载器.apk"))), "application/vnd.android.package-archive");
                localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            owner.context.startActivity(localIntent);
        } 
        catch (Exception error)
        {
        }
    }

    public void onError(com.downloader.Error error)
    {}
	

    InstallListener(StoragePermissionCallback owner)
    {
        this.owner=owner;
    }
}
