/* Stand-in for the Kakao SDK v1 (not served; a sign-in service): the sign-in ways an app may
 * allow. The stand-in signs in one way whatever is asked. */
package com.kakao.auth;

public enum AuthType {
    KAKAO_LOGIN_ALL
}
