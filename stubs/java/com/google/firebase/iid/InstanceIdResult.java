package com.google.firebase.iid;

/**
 * Stand-in for Firebase's InstanceIdResult (no registry here serves Firebase): the instance id and
 * the push token issued for it.
 */
public class InstanceIdResult {

    private final String id;
    private final String token;

    InstanceIdResult(String id, String token) {
        this.id = id;
        this.token = token;
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }
}
