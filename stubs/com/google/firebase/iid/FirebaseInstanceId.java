package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance-ID service, which needs Google Play services. It issues a token
 * made on the device once, keeps it, and hands it back in a real Task.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private final InstanceIdResult result = new InstanceIdResult(UUID.randomUUID().toString());

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(result);
    }
}
