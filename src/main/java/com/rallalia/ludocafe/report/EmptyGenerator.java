package com.rallalia.ludocafe.report;

import android.util.Log;

import com.rallalia.ludocafe.MainActivity;
import com.rallalia.ludocafe.enums.LogType;

/**
 * Link generator used when the reporter has no link service: the given share url is the link.
 */
public class EmptyGenerator implements ILinkGenerator {
    private static final String TAG = LogType.TAG.getTypeValue();

    private static EmptyGenerator instance;

    public static EmptyGenerator getInstance() {
        if (instance == null) {
            instance = new EmptyGenerator();
        }
        return instance;
    }

    private EmptyGenerator() {
    }

    /**
     * Only shareUrl is used; the other arguments are ignored, and the callback runs before
     * generatorLink returns.
     */
    @Override
    public void generatorLink(String shareUserId, int shareType, String paramJsonStr, String contentUrl, String shareUrl) {
        Log.e(TAG, "generatorLink -> " + shareUrl);
        // Needs MainActivity to be set.
        MainActivity.getInstance().getShareManager().onGeneratorLinkCallBack(shareUrl);
    }
}
