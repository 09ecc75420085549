// Stand-in for Google sign-in's GoogleSignIn: no Google account service here. A sign-in result intent
// carries the account in its extras (EXTRA_ID, EXTRA_EMAIL, EXTRA_PHOTO_URL); without EXTRA_ID the
// task fails with ApiException 12501 (sign-in cancelled). The last account is kept in memory.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {
    public static final String EXTRA_ID = "googleSignInId";
    public static final String EXTRA_EMAIL = "googleSignInEmail";
    public static final String EXTRA_PHOTO_URL = "googleSignInPhotoUrl";
    static final int SIGN_IN_CANCELLED = 12501;

    static volatile GoogleSignInAccount lastSignedInAccount;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * Memory only, so null after a process restart, unlike the real one, which keeps the account
     * stored.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "sign-in cancelled")));
        }
        String photoUrl = data.getStringExtra(EXTRA_PHOTO_URL);
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_EMAIL), photoUrl == null ? null : Uri.parse(photoUrl));
        lastSignedInAccount = account;
        return Tasks.forResult(account);
    }
}
