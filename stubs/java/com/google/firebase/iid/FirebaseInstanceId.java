package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

/**
 * Stand-in for Firebase instance id (no registry here serves Firebase). With no push service to
 * ask, this process issues its own instance id and token: both stay until deleteInstanceId, and a
 * later request issues new ones.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private InstanceIdResult current;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        Task<InstanceIdResult> task = new Task<>();
        InstanceIdResult result;
        synchronized (this) {
            if (current == null) {
                String id = UUID.randomUUID().toString();
                current = new InstanceIdResult(id, id + ":" + UUID.randomUUID().toString().replace("-", ""));
            }
            result = current;
        }
        task.setResult(result);
        return task;
    }

    public synchronized void deleteInstanceId() {
        current = null;
    }
}
