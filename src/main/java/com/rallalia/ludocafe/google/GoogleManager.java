/*
 * Runs Google sign-in for Unity. InitGoogleSignIn builds a client once, asking for email and an ID
 * token. login signs out any remembered account first and then starts the sign-in intent with
 * request code SIGN_LOGIN. onActivityResult turns the result for that code into a JSON message to
 * Unity, or an error through JavaBridge.backError. InitGoogleSignIn must run before login or
 * getGoogleIntent, and login fetches the intent through MainActivity.getInstance().getGoogle(), so
 * that instance must be the initialized one.
 */
package com.rallalia.ludocafe.google;

import android.content.Intent;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.rallalia.ludocafe.JavaBridge;
import com.rallalia.ludocafe.MainActivity;
import com.rallalia.ludocafe.enums.ErrorMsgType;
import com.rallalia.ludocafe.enums.MsgType;
import com.rallalia.ludocafe.login.ILogin;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleManager implements ILogin {
    //谷歌登录回调
    private static final int SIGN_LOGIN = 12315;
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * 初始化
     */
    public void InitGoogleSignIn() {
        // Repeated calls reuse the first client, so options changed here take effect only if no
        // client exists yet.
        if (mGoogleSignInClient == null) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                    .build();
            mGoogleSignInClient = GoogleSignIn.getClient(MainActivity.getInstance(), gso);
        }

    }

    /**
     * 谷歌登录的Intent
     */
    public Intent getGoogleIntent() {
        return mGoogleSignInClient.getSignInIntent();
    }

    /**
     * GoogleSignIn
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code are ignored here.
        if (requestCode == SIGN_LOGIN) {
            Log.e("GoogleLogin:", "setActivityResultGoogle");
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            if (task == null) {
                Log.e("GoogleLogin:", "task：null");
            }
            try {
                // getResult rethrows the sign-in failure as ApiException, and the catch reports it
                // as ERROR_GOOGLE_LOGIN plus the message.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                JSONObject json = new JSONObject();
                JSONObject jsonData = new JSONObject();
                json.put("returnFunStr", JavaBridge.getReturnMsgType(MsgType.GOOGLE_LOGIN));
                jsonData.put("googleId", account.getId());
                // getPhotoUrl is null for an account without a photo, and org.json's put with null
                // leaves the key out.
                jsonData.put("googlePhotoUrl", account.getPhotoUrl());
                json.put("data", jsonData);
                UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, json.toString());
                Log.e("GoogleLogin:", "Id:" + account.getId() + "|Email:" + account.getEmail());
            } catch (ApiException | JSONException e) {
                Log.e("GoogleLogin:", "ApiException:" + e.getMessage());
                JavaBridge.backError(MsgType.GOOGLE_LOGIN, ErrorMsgType.ERROR_GOOGLE_LOGIN.getMsgType() + e.getMessage());
            }
        }
    }

    /**
     * 登录
     */
    @Override
    public void login() {
        GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(MainActivity.getInstance());
        if (lastSignedInAccount != null) {
            // Signing out first means the intent starts from a signed-out client instead of
            // reusing the remembered account.
            Task<Void> voidTask = mGoogleSignInClient.signOut();
            voidTask.addOnCompleteListener(MainActivity.getInstance(), new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    // Launched once sign-out completes, whether it succeeded or failed, with the
                    // activity owning the listener.
                    ActivityCompat.startActivityForResult(MainActivity.getInstance(), MainActivity.getInstance().getGoogle().getGoogleIntent(), SIGN_LOGIN, null);
                }
            });
        } else {
            ActivityCompat.startActivityForResult(MainActivity.getInstance(), MainActivity.getInstance().getGoogle().getGoogleIntent(), SIGN_LOGIN, null);
        }
    }
}
