/*
 * Sends sign-in, review and Play Integrity messages to the launched activity and checks each
 * reply. The login helpers send a message, confirm that it started an activity for result with the
 * expected request code, give that activity a result, and read the reply for the same message
 * type. The current Facebook access token is static and shared by the whole process, so each test
 * clears it before launching. The user-info tests depend on the order of their logins.
 */
package com.rallalia.ludocafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.rallalia.ludocafe.integrity.PlayIntegrityManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class SignInAndPlayTest extends AppTestBase {
    @Before
    public void signedOut() throws Exception {
        // Cleared before launch so that a Facebook login left by an earlier test in the same
        // process does not carry over.
        AccessToken.setCurrentAccessToken(null);
        launch();
    }

    /**
     * Fails if the message did not start an activity for result with requestCode. settle() runs
     * after the result is delivered and before the reply is read.
     */
    private JSONObject result(String msgtype, int requestCode, int resultCode, Intent data) throws Exception {
        send(msgtype, new JSONObject());
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        settle();
        return reply(msgtype);
    }

    private JSONObject fbLogin(int resultCode, Intent data) throws Exception {
        return result("fbLogin", LoginManager.REQUEST_CODE, resultCode, data);
    }

    private Intent fbUser(String id, String name) {
        // A null name also gives a null picture url, so fbUser("u3", null) logs in with neither a
        // name nor a photo.
        return new Intent().putExtra(LoginManager.EXTRA_TOKEN, "tok_" + id)
                .putExtra(LoginManager.EXTRA_USER_ID, id).putExtra(LoginManager.EXTRA_NAME, name)
                .putExtra(LoginManager.EXTRA_PICTURE_URL, name == null ? null : "https://p/" + name);
    }

    @Test
    public void fbLoginAnswersTheToken() throws Exception {
        JSONObject data = fbLogin(Activity.RESULT_OK, fbUser("u1", null));
        assertEquals("tok_u1", data.getString("fbToken"));
        assertEquals("u1", data.getString("fbUserId"));
    }

    @Test
    public void fbLoginCancelAndErrorCodes() throws Exception {
        // A cancel answers "2000_" with nothing after the underscore. An error answers "2001_"
        // plus the error text, and with automatic time switched off (AUTO_TIME 0) " time_error" is
        // added, giving "2001_denied time_error".
        assertEquals("2000_", fbLogin(Activity.RESULT_CANCELED, null).getString("msg"));
        Intent error = new Intent().putExtra(CallbackManager.EXTRA_ERROR, "denied");
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        assertEquals("2001_denied", fbLogin(Activity.RESULT_OK, error).getString("msg"));
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 0);
        assertEquals("2001_denied time_error", fbLogin(Activity.RESULT_OK, error).getString("msg"));
    }

    @Test
    public void fbUserInfoAnswersNameAndPhoto() throws Exception {
        fbLogin(Activity.RESULT_OK, fbUser("u2", "Ann"));
        send("fbUserInfo", new JSONObject());
        assertEquals("Ann", reply("fbUserInfo").getString("name"));
        assertEquals("https://p/Ann", reply("fbUserInfo").getString("photo"));
    }

    @Test
    public void fbUserInfoFallsBackToThisUsersCacheOrAnError() throws Exception {
        fbLogin(Activity.RESULT_OK, fbUser("u3", "Bob"));
        send("fbUserInfo", new JSONObject());
        // This login has the same user id but carries no profile, so the name and photo checked
        // below must come from what the first u3 login supplied.
        fbLogin(Activity.RESULT_OK, fbUser("u3", null));
        UnityPlayer.sentMessages.clear();
        send("fbUserInfo", new JSONObject());
        assertEquals("Bob", reply("fbUserInfo").getString("name"));
        assertEquals("https://p/Bob", reply("fbUserInfo").getString("photo"));

        // A new user id with no profile gets no name, because the earlier profile belonged to u3.
        fbLogin(Activity.RESULT_OK, fbUser("u4", null));
        send("fbUserInfo", new JSONObject());
        assertFalse(reply("fbUserInfo").has("name"));

        // With no current token, the reply carries only "|error" in msg.
        AccessToken.setCurrentAccessToken(null);
        send("fbUserInfo", new JSONObject());
        assertEquals("|error", reply("fbUserInfo").getString("msg"));
    }

    @Test
    public void googleLoginAnswersIdAndPhotoOr3000() throws Exception {
        Intent account = new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g1")
                .putExtra(GoogleSignIn.EXTRA_PHOTO_URL, "https://p/g1");
        // Google sign-in is expected to start its activity with request code 12315.
        JSONObject data = result("googleLogin", 12315, Activity.RESULT_OK, account);
        assertEquals("g1", data.getString("googleId"));
        assertEquals("https://p/g1", data.getString("googlePhotoUrl"));

        String msg = result("googleLogin", 12315, Activity.RESULT_CANCELED, new Intent()).getString("msg");
        // Only the first ten characters are compared, so anything the reply adds after them is
        // accepted.
        assertEquals("3000_12501", msg.substring(0, 10));
    }

    @Test
    public void openReviewAnswersCode0() throws Exception {
        send("openReview", new JSONObject());
        assertEquals(0, reply("openReview").getInt("code"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void playIntegrityAnswersTokenForTheHash() throws Exception {
        send("playIntegrity", new JSONObject().put("requestHash", "h1"));
        JSONObject data = reply("playIntegrity");
        assertEquals(0, data.getInt("errorCode"));
        // The token is checked as Base64 of a UTF-8 JSON verdict that echoes the sent requestHash
        // and the app's package name.
        JSONObject verdict = new JSONObject(new String(Base64.decode(data.getString("token"), Base64.DEFAULT), "UTF-8"));
        assertEquals("h1", verdict.getString("requestHash"));
        assertEquals(app.getPackageName(), verdict.getString("packageName"));
    }

    @Test
    public void playIntegrityErrorsWithoutHashOrInit() throws Exception {
        send("playIntegrity", new JSONObject());
        // A message with no requestHash answers -1003. With PlayIntegrityManager's static instance
        // set to null, even a request with a hash answers -1001.
        assertEquals(-1003, reply("playIntegrity").getInt("errorCode"));
        setStatic(PlayIntegrityManager.class, "instance", null);
        send("playIntegrity", new JSONObject().put("requestHash", "h2"));
        assertEquals(-1001, reply("playIntegrity").getInt("errorCode"));
    }
}
