/* Stand-in for the Kakao SDK v1 (not served; a sign-in service): the session's token; its
 * access token is null while no session is open. */
package com.kakao.auth.authorization.accesstoken;

public class AccessToken {
    private final String accessToken;

    public AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
