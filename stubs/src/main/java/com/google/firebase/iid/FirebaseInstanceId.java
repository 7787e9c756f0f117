package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stands in for Firebase's com.google.firebase.iid.FirebaseInstanceId: the device token, made once
 * per process (random) and kept.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    /**
     * Never null, whereas Firebase's getToken() may return null before the device is registered.
     */
    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}
