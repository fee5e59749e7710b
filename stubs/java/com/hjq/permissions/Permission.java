package com.hjq.permissions;

/** Replacement for XXPermissions' Permission constants (not the library): the ones the app names. */
public final class Permission {
    /** All-files access; below Android 11 it stands for reading and writing external storage. */
    public static final String MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";

    private Permission() {
    }
}
