/*
 * Static wrappers that report whether this app holds a runtime permission. check only forwards to
 * checkSelfPermission, which delegates to ContextCompat, so both return the same value for the
 * same arguments.
 */
package compat;

import android.content.Context;

import androidx.core.content.ContextCompat;

/** Runtime permission state (PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED). */
public final class PermissionChecker {

    private PermissionChecker() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static int check(Context context, String permission) { return checkSelfPermission(context, permission); }
}
