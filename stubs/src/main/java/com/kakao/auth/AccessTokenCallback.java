/* Stand-in for the Kakao SDK v1 (not served; a sign-in service): the answer to
 * Session.updateScopes, on the main thread. */
package com.kakao.auth;

import com.kakao.auth.authorization.accesstoken.AccessToken;
import com.kakao.network.ErrorResult;

public interface AccessTokenCallback {
    void onAccessTokenReceived(AccessToken accessToken);

    void onAccessTokenFailure(ErrorResult errorResult);
}
