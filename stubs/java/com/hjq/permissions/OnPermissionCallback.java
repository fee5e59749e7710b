package com.hjq.permissions;

import java.util.List;

/** Replacement for XXPermissions' result callback (not the library). */
public interface OnPermissionCallback {
    /** {@code all}: every asked permission was granted. */
    void onGranted(List<String> permissions, boolean all);

    /** {@code never}: the user chose not to be asked again (not told by this replacement). */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
