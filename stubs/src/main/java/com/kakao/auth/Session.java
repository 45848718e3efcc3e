/* Stand-in for the Kakao SDK v1 (not served; a sign-in service): the Kakao session.
 * Opening signs in the account the run or test gives as Java system properties (listed in
 * com.kakao.usermgmt.UserManagement); without `kakao.user.id` it fails with a KakaoException.
 * There is no Kakao login screen: the callbacks are told on the main thread.
 * While open, the session has an access token generated when it opened; the token and the scopes
 * the user agreed to are kept in the app's SharedPreferences until logout, so the session outlives
 * a restart of the app as a signed-in SDK's does. */
package com.kakao.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.kakao.auth.authorization.accesstoken.AccessToken;
import com.kakao.network.ErrorResult;
import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {
    private static final String PREFS = "kakao_session";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_SCOPE = "scope_";
    /** The one scope the stand-in asks the user for: the account's email. */
    private static final String SCOPE_ACCOUNT_EMAIL = "account_email";

    private static Session currentSession;

    private final SharedPreferences prefs;
    private final List<ISessionCallback> callbacks = new ArrayList<>();

    private Session(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static void init(Context context) {
        currentSession = new Session(context);
    }

    public static Session getCurrentSession() {
        return currentSession;
    }

    /** A callback already added is not added again. */
    public void addCallback(ISessionCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    public void open(AuthType authType, Activity activity) {
        final KakaoException failure;
        if (System.getProperty("kakao.user.id") == null) {
            failure = new KakaoException("no Kakao account given (system property kakao.user.id)");
        } else {
            failure = null;
            if (getTokenInfo().getAccessToken() == null) {
                prefs.edit().putString(KEY_TOKEN, "kakao-" + UUID.randomUUID()).apply();
            }
        }
        for (final ISessionCallback callback : callbacks) {
            post(() -> {
                if (failure == null) {
                    callback.onSessionOpened();
                } else {
                    callback.onSessionOpenFailed(failure);
                }
            });
        }
    }

    public AccessToken getTokenInfo() {
        return new AccessToken(prefs.getString(KEY_TOKEN, null));
    }

    /** The stand-in starts no activity, so no result is its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Asks the user to agree to more scopes. The user agrees to `account_email` when the account
     * has an email; other or no scopes, or a closed session, fail.
     */
    public void updateScopes(Activity activity, List<String> scopes, final AccessTokenCallback callback) {
        boolean granted = getTokenInfo().getAccessToken() != null && !scopes.isEmpty();
        for (String scope : scopes) {
            granted &= SCOPE_ACCOUNT_EMAIL.equals(scope) && System.getProperty("kakao.user.email") != null;
        }
        if (granted) {
            SharedPreferences.Editor editor = prefs.edit();
            for (String scope : scopes) {
                editor.putBoolean(KEY_SCOPE + scope, true);
            }
            editor.apply();
            final AccessToken token = getTokenInfo();
            post(() -> callback.onAccessTokenReceived(token));
        } else {
            post(() -> callback.onAccessTokenFailure(new ErrorResult(-1, "scopes not agreed: " + scopes)));
        }
    }

    /** Whether the user agreed to the scope during this session. */
    public boolean hasAgreedScope(String scope) {
        return prefs.getBoolean(KEY_SCOPE + scope, false);
    }

    /** Ends the session: its token and agreed scopes are forgotten. */
    public void close() {
        prefs.edit().clear().apply();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
