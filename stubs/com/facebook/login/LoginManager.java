// Stand-in for the Facebook SDK's LoginManager: starts a login screen (ACTION_LOGIN) for a result with
// REQUEST_CODE; the result intent's extras (EXTRA_*, CallbackManager.EXTRA_ERROR) become onSuccess with
// a new current AccessToken, onCancel (RESULT_CANCELED) or onError.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final int REQUEST_CODE = 0xface;
    /** Extra of the login screen's intent: the asked read permissions. */
    public static final String EXTRA_PERMISSIONS = "com.facebook.PERMISSIONS";
    /** Extras of a login result intent. */
    public static final String EXTRA_TOKEN = "com.facebook.TOKEN";
    public static final String EXTRA_APPLICATION_ID = "com.facebook.APPLICATION_ID";
    public static final String EXTRA_USER_ID = "com.facebook.USER_ID";
    /** Optional expiry time in epoch milliseconds; without it the token does not expire. */
    public static final String EXTRA_EXPIRES = "com.facebook.EXPIRES";
    /** Optional profile carried with the token, answered by GraphRequest.newMeRequest. */
    public static final String EXTRA_NAME = "com.facebook.NAME";
    public static final String EXTRA_PICTURE_URL = "com.facebook.PICTURE_URL";

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (data != null && data.hasExtra(CallbackManager.EXTRA_ERROR)) {
                    callback.onError(new FacebookException(data.getStringExtra(CallbackManager.EXTRA_ERROR)));
                } else if (data == null || data.getStringExtra(EXTRA_TOKEN) == null) {
                    callback.onError(new FacebookException("login result carries no access token"));
                } else {
                    AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN),
                            data.getStringExtra(EXTRA_APPLICATION_ID), data.getStringExtra(EXTRA_USER_ID),
                            data.getLongExtra(EXTRA_EXPIRES, Long.MAX_VALUE),
                            data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_PICTURE_URL));
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        // Needs an activity answering ACTION_LOGIN, or startActivityForResult throws
        // ActivityNotFoundException; the real SDK opens its own login screen.
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
