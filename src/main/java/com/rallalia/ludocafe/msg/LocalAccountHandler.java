/*
 * Saves and returns a phone-number account, made of a number and an auto-login token, in
 * phoneNumAccount.txt through Tools' sdcard helpers. accountType "0" merges the message into the
 * saved record or clears it, "1" sends the saved record back to the engine, and any other value
 * does nothing. getPhoneNumAccount is the read path for both, and it treats any file content that
 * is not a JSON object as no record.
 */
package com.rallalia.ludocafe.msg;

import android.util.Log;

import com.rallalia.ludocafe.JavaBridge;
import com.rallalia.ludocafe.enums.ErrorMsgType;
import com.rallalia.ludocafe.enums.MsgType;
import com.rallalia.ludocafe.utils.Tools;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取和保存本地账号数据
 */
public class LocalAccountHandler implements IMsgHandler {
    @Override
    public void handleMsg(MsgType msgType, String msg) {
        Log.e("Unity", "SaveLocalAccount->" + msgType);
        try {
            JSONObject json = new JSONObject(msg);
            String type = json.optString("accountType");
            // A missing accountType becomes "" through optString and is only logged; malformed
            // JSON is ignored without a log.
            if (!type.equals("")) {
                if (type.equals("0")) {//保存
                    saveLocalAccount(msg);
                } else if (type.equals("1")) {//获取
                    getLocalAccount();
                }
            } else {
                Log.e("Unity", "saveAccountFail");
            }
        } catch (JSONException e) {

        }
    }

    @Override
    public void reset() {

    }

    /**
     * 保存本地账号信息
     */
    public void saveLocalAccount(String accountInfo) {
        try {
            String oldLocalAccount = getPhoneNumAccount();
            String accountPhoneNum = "";
            String accountAutoToken = "";
            // The old record is parsed only when one exists; getString throws if autoToken is
            // absent, which ends the save without writing.
            if (!oldLocalAccount.equals("")) {
                JSONObject json = new JSONObject(oldLocalAccount);
                accountPhoneNum = json.optString("phoneNum");
                accountAutoToken = json.getString("autoToken");
            }
            JSONObject accountJson = new JSONObject(accountInfo);
            String isUseCache = accountJson.optString("isUseCache");
            //看当前情况是否需要缓存数据还是清除数据
            if (isUseCache.equals("0")) {
                Tools.writeSdcard("phoneNumAccount.txt", "");
                Log.e("Unity", "SaveLocalAccount->->phoneNumAccount.txt->Clear");
                return;
            }
            String newPhoneNum = accountJson.optString("phoneNum");
            String newAutoToken = accountJson.optString("autoToken");
            String finalPhoneNum = "";
            String finalAutoToken = "";
            // Each field falls back to the stored value when the new one is empty; for example,
            // stored {phoneNum:"1",autoToken:"a"} plus new {phoneNum:"",autoToken:"b"} saves
            // phoneNum "1" and autoToken "b".
            if (!newPhoneNum.equals("")) {
                finalPhoneNum = newPhoneNum;
            } else {
                finalPhoneNum = accountPhoneNum;
            }
            if (!newAutoToken.equals("")) {
                finalAutoToken = newAutoToken;
            } else {
                finalAutoToken = accountAutoToken;
            }
            JSONObject reJson = new JSONObject();
            reJson.put("phoneNum", finalPhoneNum);
            reJson.put("autoToken", finalAutoToken);
            // Every record this method writes has isUseCache "1".
            reJson.put("isUseCache", "1");
            Tools.writeSdcard("phoneNumAccount.txt", reJson.toString());
            Log.e("Unity", "SaveLocalAccount->->phoneNumAccount.txt->Saved");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取本地的手机号码和token
     */
    public void getLocalAccount() {
        String returnFunStr = JavaBridge.getReturnMsgType(MsgType.SAVE_LOCAL_ACCOUNT);
        JSONObject obj = new JSONObject();
        String accountStr = getPhoneNumAccount();
		// When the return type is empty, no reply is sent, even though the file has already been
		// read.
		if (returnFunStr.equals("")) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            obj.put("returnFunStr", returnFunStr);
            // With no saved record, data is an empty object rather than missing.
            obj.put("data", !accountStr.equals("") ? new JSONObject(accountStr) : json);
            UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            JavaBridge.backErrorJson(returnFunStr, ErrorMsgType.THIRD_LOGIN_FAIL.getMsgType());
        }
    }

    /**
     * 获取手机本地保存手机号的文件
     * @return String 返回文件数据
     */
    public String getPhoneNumAccount() {
        String phoneNumAccount = Tools.readSdcard("phoneNumAccount.txt");
        try {
            // The content is parsed only to validate it; a valid JSON object is returned as the
            // original string.
            new JSONObject(phoneNumAccount);
        } catch (JSONException e) {
            phoneNumAccount = "";
        }
        return phoneNumAccount;
    }
}
