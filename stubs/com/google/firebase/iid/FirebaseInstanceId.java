/*
 * Plain stand-in for Firebase's instance-id (sign-in) service: there is no token on this machine.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        // Always null here; Firebase gives a token once one has been generated.
        return null;
    }
}
