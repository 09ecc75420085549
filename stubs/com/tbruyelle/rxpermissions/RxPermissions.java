// Stand-in for RxPermissions (not served here): the permission checks and request PermissionUtil calls,
// on the platform's own permission calls; request's result goes to the activity's
// onRequestPermissionsResult with REQUEST_CODE.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class RxPermissions {
    public static final int REQUEST_CODE = 42;

    private final Context context;

    private RxPermissions(Context context) {
        this.context = context;
    }

    public static RxPermissions getInstance(Context context) {
        return new RxPermissions(context);
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isRevoked(String permission) {
        return context.getPackageManager().isPermissionRevokedByPolicy(permission, context.getPackageName());
    }

    public void request(String... permissions) {
        // Needs an Activity context, unlike RxPermissions, which asks through its own activity.
        ActivityCompat.requestPermissions((Activity) context, permissions, REQUEST_CODE);
    }
}
