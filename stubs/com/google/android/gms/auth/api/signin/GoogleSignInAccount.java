// Stand-in for Google sign-in's GoogleSignInAccount: the id, email and photo url a sign-in result carried.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * Has no id token or display name, unlike the real account.
 */
public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final Uri photoUrl;

    GoogleSignInAccount(String id, String email, Uri photoUrl) {
        this.id = id;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
