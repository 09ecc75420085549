/*
 * Checks and requests Android runtime permissions for the main activity, either through
 * RxPermissions or directly through ActivityCompat and ContextCompat.
 */
package com.rallalia.ludocafe.utils;

import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.rallalia.ludocafe.MainActivity;
import com.rallalia.ludocafe.enums.PermissionRequestCodeType;
import com.tbruyelle.rxpermissions.RxPermissions;

public class PermissionUtil {

    /**
     * Returns true only when the permission is already granted. A revoked permission returns false
     * without asking again. Any other case starts a request and returns false at once, so the
     * caller has to check again later.
     */
    public static boolean CheckPersission(String permission) {
        if (RxPermissions.getInstance(MainActivity.getInstance()).isRevoked(permission)) {
            return false;
        } else {
            if (RxPermissions.getInstance(MainActivity.getInstance()).isGranted(permission)) {
                return true;
            } else {
                RxPermissions.getInstance(MainActivity.getInstance()).request(permission);
                return false;
            }
        }
    }

    public static void getPermission(String[] permissions, PermissionRequestCodeType requestCodeType) {
        // The result arrives at the activity's permission callback with this request code.
        ActivityCompat.requestPermissions(MainActivity.getInstance(), permissions, requestCodeType.getValue());
    }

    public static boolean[] hasPermission(String[] permissions) {
        // Each entry matches the permission at the same index in the input array.
        boolean[] permissionsState = new boolean[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            permissionsState[i] = ContextCompat.checkSelfPermission(MainActivity.getInstance(), permissions[i]) == PackageManager.PERMISSION_GRANTED;
        }
        return permissionsState;
    }
}
