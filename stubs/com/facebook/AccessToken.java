// Stand-in for the Facebook SDK's AccessToken: the token a login result carried, with the profile
// (name, picture url) that came with it, and the process-wide current token.
package com.facebook;

public class AccessToken {
    private static volatile AccessToken currentAccessToken;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final long expiresAtMillis;
    private final String name;
    private final String pictureUrl;

    public AccessToken(String token, String applicationId, String userId, long expiresAtMillis,
                       String name, String pictureUrl) {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
        this.expiresAtMillis = expiresAtMillis;
        this.name = name;
        this.pictureUrl = pictureUrl;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * Only held in memory; the Facebook SDK also saves it and broadcasts the change.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAtMillis;
    }

    /** The profile name the login result carried, or null. */
    String getName() {
        return name;
    }

    /** The profile picture url the login result carried, or null. */
    String getPictureUrl() {
        return pictureUrl;
    }
}
