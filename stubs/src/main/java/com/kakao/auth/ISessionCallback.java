/* Stand-in for the Kakao SDK v1 (not served; a sign-in service): told on the main thread whether
 * Session.open signed in. */
package com.kakao.auth;

import com.kakao.util.exception.KakaoException;

public interface ISessionCallback {
    void onSessionOpened();

    void onSessionOpenFailed(KakaoException exception);
}
