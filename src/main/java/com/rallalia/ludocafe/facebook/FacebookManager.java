/*
 * Bridges Facebook login, link sharing and profile lookup to Unity. Each result is packed as a
 * JSON object with a "returnFunStr" taken from JavaBridge and a "data" object, then sent through
 * UnityPlayer.UnitySendMessage, while failures go through JavaBridge.backError. init must run
 * before login or share, because it creates the CallbackManager and registers the login and
 * share-dialog callbacks on it. The hosting activity then has to pass its results to
 * onActivityResult so those callbacks fire. A successful login ends in fbLoginReturn, and
 * fbGetUserInfo asks the Graph API for name and picture, caching them per user for when the
 * request yields nothing.
 */
package com.rallalia.ludocafe.facebook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.rallalia.ludocafe.JavaBridge;
import com.rallalia.ludocafe.MainActivity;
import com.rallalia.ludocafe.enums.ErrorMsgType;
import com.rallalia.ludocafe.enums.LogType;
import com.rallalia.ludocafe.enums.MsgType;
import com.rallalia.ludocafe.login.ILogin;
import com.rallalia.ludocafe.share.IShare;
import com.rallalia.ludocafe.utils.Tools;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager implements ILogin, IShare {
    private String TAG = LogType.TAG.getTypeValue();
    private ShareDialog facebookShareDialog = null;
    /**
     * Shared by the login and share callbacks; it stays null until init runs, and onActivityResult
     * ignores results while it is null.
     */
    private CallbackManager callbackManager = null;

    /**
     * 初始化
     */
    public void init() {
        // Created before either registration below, since both attach their callbacks to this same
        // manager.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AccessToken accessToken = loginResult.getAccessToken();
                        Log.e(TAG, "fbInit LoginManager onSuccess " + accessToken.getUserId() + "|" + accessToken.getApplicationId());
                        fbLoginReturn(accessToken);
                    }

                    @Override
                    public void onCancel() {
                        Log.e(TAG, "fbInit LoginManager onCancel");
                        // A cancelled login still answers Unity's pending FB_LOGIN request, using
                        // the ERROR_FB_CANCEL code.
                        JavaBridge.backError(MsgType.FB_LOGIN, ErrorMsgType.ERROR_FB_CANCEL.getMsgType());
                    }

                    @Override
                    public void onError(FacebookException error) {
                        onFbLoginError(error);
                    }
                });
        // The dialog is tied to the MainActivity instance current at init time; its callbacks only
        // log, so share outcomes never reach Unity.
        facebookShareDialog = new ShareDialog(MainActivity.getInstance());
        facebookShareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.e(TAG, "facebookShareDialog OnSuccess");
            }

            @Override
            public void onCancel() {
                Log.e(TAG, "facebookShareDialog onCancel");
            }

            @Override
            public void onError(FacebookException e) {
                Log.e(TAG, "facebookShareDialog onError");
            }
        });
    }

    private void onFbLoginError(FacebookException error) {
        Log.e(TAG, "fbInit LoginManager onError: " + error.getMessage());
        // The error text is the ERROR_FB_ERROR prefix followed directly by the SDK message, e.g.
        // prefix + "msg", and becomes prefix + "msg time_error" when automatic time is off.
        String errorMsg = ErrorMsgType.ERROR_FB_ERROR.getMsgType() + error.getMessage();
        // 验证时间
        try {
            // AUTO_TIME reads 0 when the user sets the clock by hand; if the setting cannot be
            // read, the catch below keeps the message without the suffix and the error is still
            // reported.
            int autoTime = Settings.Global.getInt(MainActivity.getInstance().getContentResolver(), Settings.Global.AUTO_TIME);
            if (autoTime <= 0) {
                Log.e(TAG, "时间非自动设置!");
                errorMsg = errorMsg + " time_error";
            }
        } catch (Exception e) {
            Log.e(TAG, "获取时间状态错误!");
        }
        JavaBridge.backError(MsgType.FB_LOGIN, errorMsg);
    }

    /**
     * 分享
     *
     * @param url 分享的链接
     */
    @Override
    public void share(String url) {
        // Uri.parse does not validate the string, so a malformed url is only caught, if at all, by
        // the SDK when the dialog is shown.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .build();
        // canShow checks whether a share dialog can present link content on this device; when it
        // cannot, the request is only logged and Unity gets no reply.
        if (ShareDialog.canShow(content.getClass())) {
            Log.e(TAG, "facebookShareDialog show start");
            // Uses the dialog built in init, so init must have run first.
            facebookShareDialog.show(content);
        } else {
            Log.e(TAG, "facebookShareDialog error canShow = false");
        }
    }

    /**
     * 登录
     */
    @Override
    public void login() {
        //使用获取用户基础信息的授权方式
        LoginManager.getInstance().logInWithReadPermissions(MainActivity.getInstance(), Arrays.asList("gaming_profile", "gaming_user_picture"));
    }

    /**
     * 给Unity 返回 Facebook登录的结果
     */
    public void fbLoginReturn(AccessToken accessToken) {

        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        // An empty returnFunStr means Unity has nothing waiting for this result, so the token is
        // dropped rather than sent to an unknown handler.
        String returnFunStr = JavaBridge.getReturnMsgType(MsgType.FB_LOGIN);
        // 没有待返回的消息类型时不回传
        if(returnFunStr.equals(""))
        {
            return;
        }
        try {
            // The message sent to Unity has the shape {"returnFunStr": pending type, "data":
            // {"fbToken", "fbUserId", "appId"}}.
            json.put("returnFunStr", returnFunStr);
            data.put("fbToken", accessToken.getToken());
            data.put("fbUserId", accessToken.getUserId());
            data.put("appId", accessToken.getApplicationId());
            json.put("data", data);
            Log.e(TAG, "fbLogin isLoggedIn == true: isLoggedIn " + accessToken.getUserId() + "|" + accessToken.getApplicationId());
            // The target object and method names come from JavaBridge and are shared by every
            // message sent in this class.
            UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSON failure the error goes back under the already-resolved returnFunStr
            // string, not under the MsgType.
            JavaBridge.backErrorJson(returnFunStr, ErrorMsgType.ERROR_FB_LOGIN_RETURN_JSON.getMsgType());
        }
    }


    /**
     * 从Facebook拿用户信息
     */
    public void fbGetUserInfo() {

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Counts as logged in only when a current token exists and has not expired; this flag is
        // captured for the worker thread below.
        final boolean isLoggedIn = (accessToken != null && !accessToken.isExpired());
        Log.e(TAG, (accessToken != null ? accessToken.getUserId() : null) + "fbGetUserInfo isLoggedIn = " + isLoggedIn);

        // The work starts on a new thread, and the Graph call itself is then dispatched with
        // executeAsync, so the callback may run on another thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isLoggedIn) {
                        GraphRequest request;
                        Log.e(TAG, "fbGetUserInfo userId = " + accessToken.getUserId());
                        request = GraphRequest.newMeRequest(
                                accessToken, new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        JSONObject json = new JSONObject();
                                        JSONObject data = new JSONObject();
                                        //构造json
                                        if (object != null) {
                                            Log.e(TAG, "fbGetUserInfo onCompleted = " + object.toString());
                                            
                                            // optString yields an empty string for a missing key,
                                            // so a partial profile still produces a message.
                                            String id = object.optString("id");    //用户ID
                                            String name = object.optString("name");//用户名
                                            // The nested picture.data.url exists because the
                                            // request below asks for "picture.type(large)".
                                            String url = object.optJSONObject("picture").optJSONObject("data").optString("url");//头像站点
                                            
                                            // Caches "name|url" under "fb_info_" plus the user id;
                                            // the else branch reads this key back when the Graph
                                            // call returns no object.
                                            Tools.writeSdcard("fb_info_"+accessToken.getUserId(),name+"|"+url);
                                            
                                            try {
                                                // JSON errors here are only printed, and the message
                                                // is still sent with whatever keys were set.
                                                json.put("returnFunStr", JavaBridge.getReturnMsgType(MsgType.FB_USER_INFO));
                                                data.put("name", name);
                                                data.put("photo", url);
                                                json.put("data", data);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, json.toString());
                                            Log.e(TAG, "fbGetUserInfo fbuserinfo = " + name + "|" + url);

                                        } else {
                                            if (response!=null)
                                            {
                                                Log.e(TAG, "fbGetUserInfo onCompleted statues = " + response.getError());
                                            }
                                            Log.e(TAG, "fbGetUserInfo fbuserinfo =========== null");
                                            //这里去读缓存
                                            String info = Tools.readSdcard("fb_info_"+accessToken.getUserId());
                                            Log.e(TAG, "fbGetUserInfo fbuserinfo read sdcard =========== "+info);
                                            try {
                                                json.put("returnFunStr", JavaBridge.getReturnMsgType(MsgType.FB_USER_INFO));
                                                // The data object is attached before it is filled,
                                                // which works because org.json keeps the reference
                                                // and the later puts show up in the output.
                                                json.put("data", data);
                                                // The cache is used only if it is longer than 2
                                                // characters and contains "|"; split takes a regex,
                                                // hence the escaped pipe, e.g. "Ann|pic" gives name
                                                // "Ann" and photo "pic".
                                                if (info != null && info.length() > 2 && info.contains("|")) {
                                                    String[] infos = info.split("\\|");
                                                    data.put("name", infos[0]);
                                                    data.put("photo", infos[1]);
                                                }
                                                else
                                                {
                                                    // Without usable cached data, Unity receives data
                                                    // holding only the "FBPLAYER" key instead of name
                                                    // and photo.
                                                    data.put("FBPLAYER", "FBPLAYER |");
                                                }
                                                UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, json.toString());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    }
                                });
                        // 申请字段
                        Bundle parameters = new Bundle();
                        // Limits the /me response to id, name and the large picture that the
                        // callback reads.
                        parameters.putString("fields", "id,name,picture.type(large)");
                        request.setParameters(parameters);
                        request.executeAsync();
                    } else {
                        // With no valid token, no request is made and Unity gets "|error" under
                        // FB_USER_INFO.
                        JavaBridge.backError(MsgType.FB_USER_INFO, "|error");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }


    /**
     * 获取fb好友列表
     * FACEBOOK 获取好友列表 并且使用平台登录后的AccessToken
     */
    private void fbGetFriendList() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (null != accessToken && !accessToken.isExpired()) {
            // Fetches the friends list with the current unexpired token; the callback only gathers
            // the friend ids into a JSONArray and logs it, sending nothing to Unity.
            GraphRequest request = GraphRequest.newMyFriendsRequest(accessToken,
                    new GraphRequest.GraphJSONArrayCallback() {
                        @Override
                        public void onCompleted(JSONArray array, GraphResponse response) {
                            Log.e(TAG, "------------getfriendstart------------");
                            try {
                                Log.e(TAG, array.toString());
                                Log.e(TAG, "------------getfriendend------------");
                                ArrayList<String> list = new ArrayList<String>();

                                if (array != null) {
                                    for (int i = 0; i < array.length(); i++) {
                                        final JSONObject json = array.getJSONObject(i);
                                        list.add(json.getString("id"));
                                    }
                                }
                                JSONArray ids = new JSONArray(list);
                                Log.e(TAG, ids.toString());
                            } catch (Exception e) {
                            }
                        }
                    });
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name,picture.type(large)");
            // Asks for up to 5000 entries in one page; the callback does not follow further pages.
            parameters.putString("limit", "5000");
            request.setParameters(parameters);
            request.executeAsync();
        }
    }

    /**
     * 设置 活动Result
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arriving before init are dropped, and SDK exceptions are logged and swallowed so
        // the caller's result handling goes on.
        if (callbackManager != null) {
            try {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                Log.e(TAG, "onActivityResult  Exception");
                e.printStackTrace();
            }
        }
    }

}
