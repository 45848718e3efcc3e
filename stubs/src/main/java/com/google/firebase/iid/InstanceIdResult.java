/* Stand-in for Firebase Instance ID (the served firebase-iid needs Firebase's servers and config
 * to hand out a token): what FirebaseInstanceId.getInstanceId() yields. */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
