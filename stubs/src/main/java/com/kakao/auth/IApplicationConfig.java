/* Stand-in for the Kakao SDK v1 (not served; a sign-in service): how the SDK reaches the app's
 * application context. */
package com.kakao.auth;

import android.content.Context;

public interface IApplicationConfig {
    Context getApplicationContext();
}
