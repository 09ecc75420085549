/*
 * Serves two permission messages from Unity. REQ_PERMISSION starts a runtime permission request,
 * and HAS_PERMISSION answers at once with the current grant state. Both first map the numeric
 * codes in the permissionTypes array to Android permission names through PermissionType. Results
 * of a request come back later through the static onRequestPermissionsResult, which sends them
 * under REQ_PERMISSION. CallCS sends every reply to Unity as JSON with data and returnFunStr.
 */
package com.rallalia.ludocafe.msg;

import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rallalia.ludocafe.JavaBridge;
import com.rallalia.ludocafe.enums.MsgType;
import com.rallalia.ludocafe.enums.PermissionRequestCodeType;
import com.rallalia.ludocafe.enums.PermissionType;
import com.rallalia.ludocafe.utils.PermissionUtil;
import com.rallalia.ludocafe.utils.StringUtil;
import com.unity3d.player.UnityPlayer;

public class ReqPermissionHandler implements IMsgHandler {
    /**
     * Used both by the immediate HAS_PERMISSION reply and by the later request result, so both
     * share one envelope.
     */
    private static void CallCS(MsgType msgType, JSONObject data) {
        JSONObject callCSObj = new JSONObject();
        callCSObj.put("data", data);
        callCSObj.put("returnFunStr", JavaBridge.getReturnMsgType(msgType));
        String msg = callCSObj.toJSONString();
        UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, msg);
    }

    @Override
    public void reset() {
    }

    @Override
    public void handleMsg(MsgType msgType, String paramData) {

        JSONObject jsonObject = JSONObject.parseObject(paramData);
        JSONArray permissionTypes = jsonObject.getJSONArray("permissionTypes");
        String[] permissionList = new String[permissionTypes.size()];
        // One unmapped code rejects the whole message through backError before anything is
        // requested or checked. For codes [1, 99] where 99 has no mapping, the loop stops at index
        // 1.
        for (int i = 0; i < permissionTypes.size(); i++) {
            permissionList[i] = PermissionType.getAndroidPermission(permissionTypes.getIntValue(i));
            if (StringUtil.isNullOrEmpty(permissionList[i])) {
                JavaBridge.backError(msgType, "parse fail permissionType: " + permissionTypes.getIntValue(i));
                return;
            }
        }

        if (msgType == MsgType.REQ_PERMISSION) {
            // No reply is sent here, because the answer arrives through
            // onRequestPermissionsResult. A message type other than these two gets no reply.
            PermissionUtil.getPermission(permissionList, PermissionRequestCodeType.PERMISSION);
        } else if (msgType == MsgType.HAS_PERMISSION) {
            boolean[] ret = PermissionUtil.hasPermission(permissionList);
            JSONObject data = new JSONObject();
            for (int i = 0; i < ret.length; i++) {
                // Keys are the codes as strings, exactly as Unity sent them. Each key takes ret[i]
                // for the i-th code, giving for example {"3":true}.
                data.put(permissionTypes.getString(i), ret[i]);
            }
            CallCS(msgType, data);
        }
    }


    public static void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        JSONObject data = new JSONObject();
        for (int i = 0; i < permissions.length; i++) {
            PermissionType permissionType = PermissionType.getPermissionType(permissions[i]);
            // Each Android permission name is mapped back to its numeric code, so the reply has
            // the same keys as a HAS_PERMISSION answer. permissions and grantResults are paired by
            // index.
            data.put("" + permissionType.getCode(), grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        CallCS(MsgType.REQ_PERMISSION, data);
    }
}
