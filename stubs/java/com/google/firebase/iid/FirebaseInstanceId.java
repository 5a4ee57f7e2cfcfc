// Stand-in for Firebase Instance ID: the device's host service, absent here, so there is no instance
// token: getToken() returns null, as it does before a token has been issued.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
