/*
 * Checks whether the app holds runtime permissions. From Android 6 it uses
 * Context.checkSelfPermission; below that it uses PackageManager.checkPermission for the app's own
 * package. A null context or any exception yields false.
 */
package com.dallatro.sdk.core.compress;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionsUtil {
    /**
     * Returns true only for PERMISSION_GRANTED; a null context returns false without logging,
     * unlike hasPermissions.
     */
    public static boolean hasPermission(Context ctx,String permission){
        if(ctx == null){
            return false;
        }

        try{

            int state = Build.VERSION.SDK_INT>=Build.VERSION_CODES.M?
                    ctx.checkSelfPermission(permission):ctx.getPackageManager()
                    .checkPermission(permission,ctx.getPackageName());

            if(state == PackageManager.PERMISSION_GRANTED){
                return true;
            }
        }catch (Exception e){
            ErrorLogger.logException(e);
            return false;
        }

        return false;
    }

    /**
     * Every listed permission must be granted: the loop stops at the first denied one, and an
     * empty list returns false rather than true.
     */
    public static boolean hasPermissions(Context ctx,String ...permissions){
        if(ctx == null){
            ErrorLogger.logError("PermissionsUtil checkPermissions context is null");
            return false;
        }

        if(permissions.length == 0){
            return false;
        }

        try{
            for(String p : permissions){
                int state = Build.VERSION.SDK_INT>=Build.VERSION_CODES.M?
                        ctx.checkSelfPermission(p):ctx.getPackageManager()
                        .checkPermission(p,ctx.getPackageName());

                if(state != PackageManager.PERMISSION_GRANTED){
                    return false;
                }
            }
        }catch (Exception e){
            ErrorLogger.logException(e);
            return false;
        }

        return true;
    }
}
