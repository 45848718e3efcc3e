/* Stand-in for the Kakao SDK v1 (not served; a sign-in service): the settings an app hands to
 * KakaoSDK.init; here only the application the SDK works in. */
package com.kakao.auth;

public abstract class KakaoAdapter {
    public abstract IApplicationConfig getApplicationConfig();
}
