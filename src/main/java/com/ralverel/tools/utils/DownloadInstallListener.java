package com.ralverel.tools.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.downloader.OnDownloadListener;
import com.google.android.material.button.MaterialButton;

import java.io.File;

class DownloadInstallListener implements OnDownloadListener
{
    final UpdateResponseListener owner;

    final MaterialButton button2;

    final ProgressBar progressBar;

    final Context context;

    @Override
    public void onDownloadComplete()
    {
        button2.setText("安装");
        progressBar.setVisibility(8);
        try
        {
            Intent localIntent = new Intent("android.intent.action.VIEW");
            if (Build.VERSION.SDK_INT >= 24)
            {
                localIntent.setFlags(1);
                localIntent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(FileUtil.getExternalStorageDir().concat("/万能下载器/万能下载器.apk"))), "application/vnd.android.package-archive");
            } 
            else
            {
                localIntent.setDataAndType(Uri.fromFile(new File(FileUtil.getExternalStorageDir().concat("/万能下载器/万能下载器.apk"))), "application/vnd.android.package-archive");
                localIntent.setFlags(268435456);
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
        button2.setText("更新");
        progressBar.setVisibility(8);
        Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
    }
	

    DownloadInstallListener(UpdateResponseListener owner, MaterialButton button2, ProgressBar progressBar, Context context)
    {
        this.owner = owner;
        this.button2 = button2;
        this.progressBar = progressBar;
        this.context = context;
    }
}
