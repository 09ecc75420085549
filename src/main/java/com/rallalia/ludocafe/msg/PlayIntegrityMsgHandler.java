/*
 * Gets an integrity token from PlayIntegrityManager for a request hash sent by Unity, then reports
 * the outcome back to Unity as JSON. handleMsg reads the hash and starts the request, and the
 * success or failure result arrives later through the IntegrityCallback. Local errors and callback
 * results all go through sendResultToUnity, so Unity sees one shape (token, errorCode, errorMsg),
 * with errorCode 0 used only for success.
 */
package com.rallalia.ludocafe.msg;

import android.util.Log;

import com.rallalia.ludocafe.JavaBridge;
import com.rallalia.ludocafe.MainActivity;
import com.rallalia.ludocafe.enums.LogType;
import com.rallalia.ludocafe.enums.MsgType;
import com.rallalia.ludocafe.integrity.PlayIntegrityManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class PlayIntegrityMsgHandler implements IMsgHandler {
    private final static String TAG = LogType.TAG.getTypeValue();

    @Override
    public void handleMsg(MsgType msgType, String paramData) {
        Log.d(TAG, "PlayIntegrityMsgHandler received: " + paramData);
        
        try {
            JSONObject jsonObject = new JSONObject(paramData);
            // A missing requestHash key yields the default empty string, which the next check
            // reports as error -1003 without starting a request.
            String requestHash = jsonObject.optString("requestHash", "");

            if (requestHash == null || requestHash.isEmpty()) {
                Log.e(TAG, "requestHash is empty");
                sendResultToUnity("", -1003, "requestHash is empty");
                return;
            }

            // Request integrity token
            PlayIntegrityManager.getInstance().requestIntegrityToken(
                    requestHash,
                    new PlayIntegrityManager.IntegrityCallback() {
                        @Override
                        public void onSuccess(String integrityToken) {
                            // Success sends the token with errorCode 0 and an empty errorMsg.
                            sendResultToUnity(integrityToken, 0, "");
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMessage) {
                            // The manager's own error code and message are passed through
                            // unchanged.
                            sendResultToUnity("", errorCode, errorMessage);
                        }
                    });

        } catch (Exception e) {
            Log.e(TAG, "PlayIntegrityMsgHandler error: " + e.getMessage());
            // A parse failure, such as paramData not being a JSON object, is reported as -1000
            // with the exception message.
            sendResultToUnity("", -1000, e.getMessage());
        }
    }

    private void sendResultToUnity(String integrityToken, int errorCode, String errorMessage) {
        // The JSON is built and sent inside a runnable posted to the UI thread, so callbacks that
        // arrive on other threads still send from the main thread.
        MainActivity.getInstance().runOnUiThread(() -> {
            try {
                JSONObject result = new JSONObject();
                JSONObject json = new JSONObject();

                // For an empty hash the sent string looks like {"returnFunStr":<PLAY_INTEGRITY
                // return name>,"data":{"token":"","errorCode":-1003,"errorMsg":"requestHash is
                // empty"}}.
                result.put("returnFunStr", JavaBridge.getReturnMsgType(MsgType.PLAY_INTEGRITY));
                json.put("token", integrityToken);
                json.put("errorCode", errorCode);
                json.put("errorMsg", errorMessage);

                result.put("data", json);

                UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, result.toString());

                Log.d(TAG, "Sent integrity result to Unity: errorCode=" + errorCode);
            } catch (Exception e) {
                Log.e(TAG, "Send result to Unity error: " + e.getMessage());
            }
        });
    }

    @Override
    public void reset() {
    }
}
