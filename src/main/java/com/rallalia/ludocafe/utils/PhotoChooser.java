package com.rallalia.ludocafe.utils;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import com.rallalia.ludocafe.JavaBridge;
import com.rallalia.ludocafe.MainActivity;
import com.rallalia.ludocafe.enums.LogType;
import com.rallalia.ludocafe.enums.MsgType;
import com.rallalia.ludocafe.enums.PermissionRequestCodeType;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks one image for the engine: asks for the read-images permission when it is missing, then
 * launches the photo picker that MainActivity registered, and answers the choosePhoto callback
 * with {"ret": 0 or -1, "photoPath", "msg"}.
 */
public class PhotoChooser {
    private static String TAG = LogType.TAG.getTypeValue();

    private static PhotoChooser instance;

    /**
     * Created on first use; synchronized so two threads cannot make two instances.
     */
    public static synchronized PhotoChooser getInstance() {
        if (instance == null) {
            instance = new PhotoChooser();
        }
        return instance;
    }

    /**
     * MainActivity must set this through setPickMedia before any choose request; launchPicker uses
     * it without a null check.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> pickMedia;

    private PhotoChooser() {
    }

    public void setPickMedia(ActivityResultLauncher<PickVisualMediaRequest> pickMedia) {
        this.pickMedia = pickMedia;
    }

    /**
     * READ_MEDIA_IMAGES replaces READ_EXTERNAL_STORAGE for images from Android 13.
     */
    private String getReadImagesPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return Manifest.permission.READ_MEDIA_IMAGES;
        }
        return Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    /**
     * msg is not read. The reply comes later, from handleSelectedImage or
     * onRequestPermissionsResult, never from this call.
     */
    public void startChoosePhoto(String msg) {
        String permission = getReadImagesPermission();
        // Only one permission is checked, so index 0 is its result.
        if (!PermissionUtil.hasPermission(new String[]{permission})[0]) {
            // The picker starts from onRequestPermissionsResult once the permission is granted.
            PermissionUtil.getPermission(new String[]{permission}, PermissionRequestCodeType.CHOOSE_PHOTO);
            return;
        }
        launchPicker();
    }

    private void launchPicker() {
        final PickVisualMediaRequest request = new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                .build();
        // Engine messages may arrive off the main thread; the picker is launched on it.
        MainActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pickMedia.launch(request);
            }
        });
    }

    /**
     * requestCode and permissions are not checked, so only CHOOSE_PHOTO results may be forwarded
     * here. An empty grantResults, as on a cancelled request, counts as denied.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            launchPicker();
        } else {
            callUnityPublic(false, "", "permission denied");
        }
    }

    /**
     * Called with the picked image; answers with its file path, or a failure when the path cannot
     * be read.
     */
    public void handleSelectedImage(Uri uri) {
        String path = MainActivity.getInstance().getPathFromURI(MainActivity.getInstance(), uri);
        // A null or empty path both answer with failure.
        if (StringUtil.isNullOrEmpty(path)) {
            callUnityPublic(false, "", "get path failed");
        } else {
            callUnityPublic(true, path, "");
        }
    }

    /**
     * One message is always sent, even when building the JSON fails; it may then lack fields.
     */
    public void callUnityPublic(boolean isSuccess, String photoPath, String msg) {
        Log.d(TAG, "choosePhoto isSuccess = " + isSuccess + " photoPath = " + photoPath + " msg = " + msg);
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonData = new JSONObject();
        try {
            jsonObject.put("returnFunStr", JavaBridge.getReturnMsgType(MsgType.CHOOSE_PHOTO));
            // Unity reads 0 as success and -1 as failure.
            jsonData.put("ret", isSuccess ? 0 : -1);
            jsonData.put("photoPath", photoPath);
            jsonData.put("msg", msg);
            jsonObject.put("data", jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, jsonObject.toString());
    }

    /**
     * The picker's result reaches the launcher's callback through the activity's result registry
     * (ComponentActivity), so nothing is left to do here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
