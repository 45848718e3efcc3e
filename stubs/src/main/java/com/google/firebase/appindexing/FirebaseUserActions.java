/* Stand-in for Firebase App Indexing (not served): records the start and end of user actions.
 * Google's index cannot be reached here, so recording does nothing. */
package com.google.firebase.appindexing;

public class FirebaseUserActions {
    private static final FirebaseUserActions instance = new FirebaseUserActions();

    public static FirebaseUserActions getInstance() {
        return instance;
    }

    public void start(Action action) {
    }

    public void end(Action action) {
    }
}
