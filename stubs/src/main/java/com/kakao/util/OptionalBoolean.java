/* Stand-in for the Kakao SDK v1 (not served; a sign-in service): a yes/no answer of the user API. */
package com.kakao.util;

public enum OptionalBoolean {
    TRUE,
    FALSE
}
