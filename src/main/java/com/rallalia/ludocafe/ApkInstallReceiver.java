/*
 * Turns package broadcasts into a short type label and logs it with the package name from the
 * intent's data URI. A caller builds the filter through getIntentFilter, attaches the receiver
 * with register, and later calls unregister with the same receiver instance.
 */
package com.rallalia.ludocafe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class ApkInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("ApkInstallReceiver", "contextcontextcontextcontext:" + context);
        // Package broadcasts carry a package: URI whose scheme-specific part is the package name,
        // e.g. package:com.example.game gives com.example.game.
        String packageName = intent.getData().getSchemeSpecificPart();
        String action = intent.getAction();
        String type = null;

        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            type = "app_install";
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            type = "removed";
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            type = "replaced";
        } else if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
            type = "changed";
        } else if (Intent.ACTION_PACKAGE_RESTARTED.equals(action)) {
            type = "restarted";
        }

        // Actions other than the five above leave type null, so nothing is logged for them.
        if (type != null) {
            Log.i("info", "type:" + type + ",packageName:" + packageName);
        }
    }

    /**
     * 获取 IntentFilter
     */
    public IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        // 接收已安装程序
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // 接收已删除程序
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // 接收已替换程序
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);

        // Without a data scheme the filter would not match these broadcasts, since each one
        // carries a package: data URI.
        intentFilter.addDataScheme("package");
        return intentFilter;
    }

    /**
     * 注册接收广播
     */
    public void register(Context context) {
        context.registerReceiver(this, getIntentFilter());
    }

    /**
     * 取消注册接收广播
     */
    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }
}
