package jp.co.telvezo.android.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * Permission checks of this app.
 */
public class PermissionUtil {

    /**
     * Whether this app holds the permission.
     */
    public static boolean check(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
