/*
 * Answers the engine's install-permission query and relays the result of the matching runtime
 * permission request. Both replies go back through JavaBridge as csharpInstallPermission, with "1"
 * for allowed and "0" for denied.
 */
package com.rallalia.ludocafe.msg;

import android.content.pm.PackageManager;
import android.util.Log;

import com.rallalia.ludocafe.JavaBridge;
import com.rallalia.ludocafe.enums.MsgType;
import com.rallalia.ludocafe.utils.ApkUpdateUtil;

/**
 * 引擎侧发过来的获取手机是否有安装权限
 */
public class CSharpGetInstallPermissionHandler implements IMsgHandler{
    @Override
    public void handleMsg(MsgType msgType, String msg) {
        Log.e("Unity", "CSharpGetInstallPermissionHandler->" + msgType + "->params->" + msg);

        checkPermission();
    }

    @Override
    public void reset() {

    }

    private void checkPermission() {
        // Only a positive check is reported; when the check fails, nothing is sent from this path.
        if (ApkUpdateUtil.checkInstallPermission()) {
            JavaBridge.sendMsgToEngine("csharpInstallPermission", "1");
        }
    }

    /**
     * onRequestPermissionsResult acts only on this request code and ignores results for any other
     * code.
     */
    public final static int WRITE_EXTERNAL_CODE = 7777;

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == WRITE_EXTERNAL_CODE) {
            // Granted and the install check passes: sends "1". Granted but the check fails: sends
            // nothing. An empty result array or a refusal: sends "0".
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                //允许
                if (ApkUpdateUtil.checkInstallPermission()) {
                    JavaBridge.sendMsgToEngine("csharpInstallPermission", "1");
                }
            } else {
                //禁止
                JavaBridge.sendMsgToEngine("csharpInstallPermission", "0");
            }
        }
    }
}
