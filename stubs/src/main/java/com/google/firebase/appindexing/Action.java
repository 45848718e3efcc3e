/* Stand-in for Firebase App Indexing (not served): a user action on a page of the app. Nothing
 * here reports it to Google's index, so it keeps nothing. */
package com.google.firebase.appindexing;

public class Action {
}
