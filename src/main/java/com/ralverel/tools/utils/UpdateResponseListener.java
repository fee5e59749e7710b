package com.ralverel.tools.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.downloader.OnCancelListener;
import com.downloader.OnPauseListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.ralverel.tools.R;
import com.xieqing.yfoo.nativesecurity.SecurityJNI;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Receives the response of the update check request and builds the update dialog from it.
 */
class UpdateResponseListener implements RequestNetwork.RequestListener
{
    /**
     * Used to build the dialogs, read colours and screen width, check permissions and start
     * activities.
     */
    final Context context;

    @Override
    public void onResponse(String tag, String response, HashMap<String, Object> responseHeaders)
    {
        try
        {
            // The payload is encrypted and decoded natively
            response = SecurityJNI.nativeDecrypt(new JSONObject(response).getString("data"));
            // Gson maps nested objects to LinkedTreeMap and all JSON numbers to Double, which is
            // why the values below are cast that way.
            HashMap<String,Object> jsonhashmap = new Gson().fromJson(response, new TypeToken<HashMap<String, Object>>(){}.getType());
            final LinkedTreeMap<?,?> update = (LinkedTreeMap<?,?>) jsonhashmap.get("update");
            // The config is stored before the version check, so it is set even when no update is
            // offered.
            Utils.config = (LinkedTreeMap<?,?>) jsonhashmap.get("config");
            LinkedTreeMap<?,?> gzh = (LinkedTreeMap<?,?>) jsonhashmap.get("gzh");
            android.util.Log.d("forResult", update.toString());
            android.util.Log.d("forResult", jsonhashmap.toString());
            // The installed version is held as a double so that it compares directly with the
            // Double values from Gson.
            final double version = Utils.getVersionCode(context);
            // Any difference shows the dialog, not only a newer version. For example, a server
            // value of 11.0 against an installed 12 still shows it, while 12.0 against 12 does
            // not. A missing key throws when unboxed and ends in the catch.
            if ((double)update.get("versionCode") != version)
            {
                final AlertDialog dialog = new MaterialAlertDialogBuilder(context).create();
                View view = View.inflate(context, R.layout.dialog_update, null);
                dialog.setTitle("发现新版本" + (CharSequence) update.get("versionName"));
                dialog.setMessage(Html.fromHtml(String.valueOf(update.get("updateMsg"))));
                dialog.setView(view);
                // Below the minimum supported version the update cannot be dismissed
                if ((double)update.get("minUpdateVersionCode") > version)
                {
                    dialog.setCancelable(false);  
                } 
                else
                {
                    dialog.setCancelable(true);
                }
                dialog.show();
                MaterialButton lanzouButton = view.findViewById(R.id.button1);
                final MaterialButton updateButton = view.findViewById(R.id.button2);
                final ProgressBar bar = view.findViewById(R.id.jdt);
                lanzouButton.setText("蓝奏云");
                lanzouButton.setBackgroundColor(context.getResources().getColor(R.color.itemBackColor));
                updateButton.setText("更新");
                updateButton.setBackgroundColor(context.getResources().getColor(R.color.zts));
                // Opens downUrl in whatever app handles the link. Any exception, such as no
                // matching app, is caught and ignored.
                lanzouButton.setOnClickListener(view1 -> {
                            try
                            {
                                Uri uri = Uri.parse(update.get("downUrl").toString());
                                Intent intent  = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(uri);
                                context.startActivity(intent);
                            }
                            catch (Exception e)
                            {}

                        });


                updateButton.setOnClickListener(view1 -> {
                            // The APK is saved to shared external storage, so the permission must
                            // be held before the download can start.
                            if (!XXPermissions.isGranted(context, Permission.MANAGE_EXTERNAL_STORAGE))
                            {
                                final AlertDialog permissionDialog = new MaterialAlertDialogBuilder(context)
                                    .setPositiveButton("申请", null)
                                    .setNegativeButton("拒绝", null)
                                    .create();
                                permissionDialog.setTitle("申请权限");
                                permissionDialog.setMessage(Html.fromHtml("为了保证\"万能下载器\"能够正常的在你手机上运行跟使用，请您允许APP获取<font color = '#6C60E0'>\"读写手机储存\"</font>的权限"));
                                // getButton returns buttons only after the dialog is shown, so the
                                // listeners are attached here. Setting them directly lets each
                                // button choose when to dismiss the dialog.
                                permissionDialog.setOnShowListener(di -> {
                                            Button positiveButton = permissionDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                            Button negativeButton = permissionDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                                            positiveButton.setOnClickListener(view2 -> {
                                                        permissionDialog.dismiss();
                                                        // StoragePermissionCallback gets the button, the bar
                                                        // and the update map so it can work with the same
                                                        // dialog once the permission is granted.
                                                        XXPermissions.with(context)
                                                            .permission(Permission.MANAGE_EXTERNAL_STORAGE)
                                                            .request(new StoragePermissionCallback(UpdateResponseListener.this, updateButton, bar, update, context));
                                                    });
                                            negativeButton.setOnClickListener(view2 -> {
                                                        permissionDialog.dismiss();
                                                    });
                                        });
                                permissionDialog.show();
                                // Sets the width to nine tenths of the screen. The division comes
                                // first, so 1085 pixels gives 108 × 9 = 972.
                                WindowManager.LayoutParams lp = permissionDialog.getWindow().getAttributes(); lp.width = context.getResources().getDisplayMetrics().widthPixels / 10 * 9; 
                                permissionDialog.getWindow().setAttributes(lp);
                            }
                            else
                            {
                                // The button label serves as the download state. "更新" starts a
                                // download, "安装" opens the installer, and the labels "请稍等" and
                                // "下载中" make a tap do nothing, so one tap cannot start two
                                // downloads. The label is changed at once, so the check below does
                                // not also match on the same tap.
                                if (updateButton.getText().toString().equals("更新"))
                                {
                                    updateButton.setText("请稍等");
                                    bar.setVisibility(View.VISIBLE);
                                    // The directory and file name here must match the path that
                                    // the install code opens.
                                    PRDownloader.download(update.get("downUrl2").toString(), FileUtil.getExternalStorageDir().concat("/万能下载器/"), "万能下载器.apk")
                                        .build()
                                        .setOnStartOrResumeListener(new OnStartOrResumeListener(){
                                                @Override
                                                public void onStartOrResume()
                                                {
                                                }
                                            })
                                        .setOnPauseListener(new OnPauseListener(){
                                                @Override
                                                public void onPause()
                                                {
                                                }
                                            })
                                        .setOnCancelListener(new OnCancelListener(){
                                                @Override
                                                public void onCancel()
                                                {
                                                }
                                            })
                                        .setOnProgressListener(progress -> {
                                                // The percentage is computed in long arithmetic. For
                                                // example, 3,000,000 of 12,000,000 bytes gives
                                                // 300,000,000 / 12,000,000 = 25.
                                                long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                                                updateButton.setText("下载中");
                                                // The bar shows as indeterminate until the first
                                                // progress report arrives.
                                                bar.setIndeterminate(false);
                                                bar.setProgress((int) progressPercent);
                                            })
                                        .start(new DownloadInstallListener(UpdateResponseListener.this, updateButton, bar, context));
                                }
                                if (updateButton.getText().toString().equals("安装"))
                                {
                                    Intent localIntent = new Intent(Intent.ACTION_VIEW);
                                    // This is the same installer launch as in the download
                                    // listeners, used when the APK has already been downloaded.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                    {
                                        localIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        localIntent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(FileUtil.getExternalStorageDir().concat("/万能下载器/万能下载器.apk"))), "application/vnd.android.package-archive");
                                    } 
                                    else
                                    {
                                        localIntent.setDataAndType(Uri.fromFile(new File(FileUtil.getExternalStorageDir().concat("/万能下载器/万能下载器.apk"))), "application/vnd.android.package-archive");
                                        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    }
                                    context.startActivity(localIntent);
                                }
                            }
                        });
                // The window attributes are applied after show(), so the width change affects the
                // visible dialog.
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes(); lp.width = context.getResources().getDisplayMetrics().widthPixels / 10 * 9; 
                dialog.getWindow().setAttributes(lp);
            }
        }
        catch (Exception e)
        {
            // A failure while decrypting, parsing or building the dialog is only logged, and the
            // user sees nothing.
            e.printStackTrace();
        }
    }

    /**
     * A failed request is left unhandled, so no dialog or config update happens.
     */
    @Override
    public void onErrorResponse(String tag, String message)
    {
    }
	

    UpdateResponseListener(Context context)
    {
        this.context = context;
    }
}
