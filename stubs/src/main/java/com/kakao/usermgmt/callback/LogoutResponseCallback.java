/* Stand-in for the Kakao SDK v1 (not served; a sign-in service): told on the main thread when
 * UserManagement.requestLogout has closed the session. */
package com.kakao.usermgmt.callback;

public abstract class LogoutResponseCallback {
    public abstract void onCompleteLogout();
}
