// Stand-in for Play Integrity's IntegrityManagerFactory: makes the in-memory standard manager for an app.
package com.google.android.play.core.integrity;

import android.content.Context;

public class IntegrityManagerFactory {
    public static StandardIntegrityManager createStandard(Context context) {
        return new StandardIntegrityManager(context.getPackageName());
    }
}
