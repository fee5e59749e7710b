package com.hjq.permissions;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Replacement for XXPermissions (not the library): checks and requests permissions on Android's
 * own API. All-files access is asked on its settings page from Android 11 on, and as the storage
 * runtime permissions before; the callback hears the outcome when the user comes back.
 */
public final class XXPermissions {
    private static final AtomicInteger KEYS = new AtomicInteger();

    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public static boolean isGranted(Context context, String... permissions) {
        for (String p : permissions) {
            if (!granted(context, p)) return false;
        }
        return true;
    }

    public XXPermissions permission(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    /** Asks for the permissions not yet granted; needs an activity context. */
    public void request(OnPermissionCallback callback) {
        if (isGranted(context, permissions.toArray(new String[0]))) {
            callback.onGranted(new ArrayList<>(permissions), true);
            return;
        }
        ComponentActivity activity = activity(context);
        String key = "XXPermissions#" + KEYS.incrementAndGet();
        ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        Runnable report = () -> {
            launcher[0].unregister();
            report(callback);
        };
        if (special()) {
            ActivityResultLauncher<Intent> l = activity.getActivityResultRegistry()
                    .register(key, new ActivityResultContracts.StartActivityForResult(), r -> report.run());
            launcher[0] = l;
            l.launch(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + context.getPackageName())));
        } else {
            ActivityResultLauncher<String[]> l = activity.getActivityResultRegistry()
                    .register(key, new ActivityResultContracts.RequestMultiplePermissions(), r -> report.run());
            launcher[0] = l;
            l.launch(runtime().toArray(new String[0]));
        }
    }

    private void report(OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>(), denied = new ArrayList<>();
        for (String p : permissions) (granted(context, p) ? granted : denied).add(p);
        if (!granted.isEmpty()) callback.onGranted(granted, denied.isEmpty());
        // This stub always passes false, while XXPermissions reports true when the user chose not
        // to be asked again.
        if (!denied.isEmpty()) callback.onDenied(denied, false);
    }

    /** All-files access on Android 11+ is granted on a settings page, not by a runtime request. */
    private boolean special() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && permissions.contains(Permission.MANAGE_EXTERNAL_STORAGE);
    }

    private List<String> runtime() {
        List<String> out = new ArrayList<>();
        for (String p : permissions) {
            if (p.equals(Permission.MANAGE_EXTERNAL_STORAGE)) {
                out.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                out.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                out.add(p);
            }
        }
        return out;
    }

    private static boolean granted(Context context, String permission) {
        if (permission.equals(Permission.MANAGE_EXTERNAL_STORAGE)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // as Environment.isExternalStorageManager() decides it, for this app's own uid
                int mode = context.getSystemService(AppOpsManager.class).unsafeCheckOpNoThrow(
                        AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), context.getPackageName());
                return mode == AppOpsManager.MODE_DEFAULT
                        ? ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
                        : mode == AppOpsManager.MODE_ALLOWED;
            }
            return granted(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    && granted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static ComponentActivity activity(Context context) {
        while (!(context instanceof ComponentActivity)) {
            if (!(context instanceof ContextWrapper)) throw new IllegalArgumentException("XXPermissions needs an activity");
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (ComponentActivity) context;
    }
}
