// Stands in for Firebase Instance ID (firebase-iid): holds a token.
package com.google.firebase.iid;

public class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) { this.token = token; }
    public String getToken() { return token; }
}
