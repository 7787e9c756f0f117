package com.facebook;

import android.content.Context;

/**
 * Stands in for the Facebook Android SDK's com.facebook.FacebookSdk (only getApplicationContext).
 * The real SDK initialises itself at process start; the stand-in answers the running application.
 */
public class FacebookSdk {

    public static Context getApplicationContext() {
        // This works without any SDK initialisation, whereas the SDK's getApplicationContext
        // throws when the SDK has not been initialised.
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("No running application", e);
        }
    }
}
