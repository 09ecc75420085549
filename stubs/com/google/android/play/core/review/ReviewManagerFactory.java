// Stand-in for Play In-App Review's ReviewManagerFactory: makes the in-memory review manager.
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
