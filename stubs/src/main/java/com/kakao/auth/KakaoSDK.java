/* Stand-in for the Kakao SDK v1 (not served; a sign-in service): the SDK's start. It takes the
 * application context from the app's adapter for the session it keeps (see Session). */
package com.kakao.auth;

public final class KakaoSDK {
    private KakaoSDK() {
    }

    public static void init(KakaoAdapter adapter) {
        Session.init(adapter.getApplicationConfig().getApplicationContext());
    }
}
