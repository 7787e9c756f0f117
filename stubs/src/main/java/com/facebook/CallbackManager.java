package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the Facebook Android SDK's com.facebook.CallbackManager: hands the activity result
 * of a login, forwarded by the app's onActivityResult, to the callback registered for its request
 * code.
 */
public class CallbackManager {

    /**
     * What a request code's result is handed to (filled by the stand-in LoginManager).
     */
    public interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, ResultHandler> handlers = new HashMap<>();

    public void registerHandler(int requestCode, ResultHandler handler) {
        handlers.put(requestCode, handler);
    }

    /**
     * Returns false when the request code is not one of Facebook's.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.onActivityResult(resultCode, data);
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            // The SDK's CallbackManager is an interface, and create() returns a class that
            // implements it. Here it is this concrete class.
            return new CallbackManager();
        }
    }
}
