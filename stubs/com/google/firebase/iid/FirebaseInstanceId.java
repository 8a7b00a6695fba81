package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance ID service, which needs the app's Firebase set-up and Google's
 * servers: it makes one random ID per process and answers it on every call.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String id = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getId() {
        return id;
    }
}
