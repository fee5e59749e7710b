package com.ralverel.tools.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.downloader.OnDownloadListener;

import java.io.File;

class InstallListener implements OnDownloadListener
{  
    final StoragePermissionCallback owner;

    public void onDownloadComplete()
    {
        owner.button2.setText("安装");
        owner.progressBar.setVisibility(8);
        try
        {
            Intent localIntent = new Intent("android.intent.action.VIEW");
            if (Build.VERSION.SDK_INT >= 24)
            {
                localIntent.setFlags(1);
                localIntent.setDataAndType(FileProvider.getUriForFile(owner.context, owner.context.getPackageName() + ".provider", new File(FileUtil.getExternalStorageDir().concat("/万能下载器/万能下载器.apk"))), "application/vnd.android.package-archive");
            } 
            else
            {
                localIntent.setDataAndType(Uri.fromFile(new File(FileUtil.getExternalStorageDir().concat("/万能下载器/万能下载器.apk"))), "application/vnd.android.package-archive");
                localIntent.setFlags(268435456);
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
