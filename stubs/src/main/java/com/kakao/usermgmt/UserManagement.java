/* Stand-in for the Kakao SDK v1 (not served; a sign-in service): the user API.
 * The signed-in account is the one the run or test gives as Java system properties, read when
 * `me` is asked (unset ones read as null):
 *   kakao.user.id                  number, required (without it no session opens)
 *   kakao.user.nickname
 *   kakao.user.email               unset: the account has no email
 *   kakao.user.email_needs_agreement  "true": the email stays hidden (needsScopeAccountEmail) until
 *                                  the app asks for the `account_email` scope (Session.updateScopes)
 *   kakao.user.profile_image_url, kakao.user.thumbnail_image_url
 *   kakao.user.gender ("male"/"female"), kakao.user.birthday ("MMDD"),
 *   kakao.user.phone_number, kakao.user.age_range (e.g. "20~29")
 * Answers come on the main thread. */
package com.kakao.usermgmt;

import android.os.Handler;
import android.os.Looper;

import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.usermgmt.response.model.UserAccount;

public class UserManagement {
    private static final UserManagement instance = new UserManagement();

    public static UserManagement getInstance() {
        return instance;
    }

    public void me(final MeV2ResponseCallback callback) {
        final Session session = Session.getCurrentSession();
        post(() -> {
            String id = property("id");
            if (session.getTokenInfo().getAccessToken() == null) {
                callback.onSessionClosed(new ErrorResult(-1, "session is closed"));
            } else if (id == null) {
                callback.onFailure(new ErrorResult(-1, "no Kakao account given (system property kakao.user.id)"));
            } else {
                String email = property("email");
                boolean needsEmailScope = email != null && Boolean.parseBoolean(property("email_needs_agreement"))
                        && !session.hasAgreedScope("account_email");
                UserAccount account = new UserAccount(needsEmailScope ? null : email, needsEmailScope,
                        property("gender"), property("birthday"), property("phone_number"), property("age_range"));
                callback.onSuccess(new MeV2Response(Long.parseLong(id), property("nickname"),
                        property("profile_image_url"), property("thumbnail_image_url"), account));
            }
        });
    }

    public void requestLogout(final LogoutResponseCallback callback) {
        Session.getCurrentSession().close();
        post(callback::onCompleteLogout);
    }

    private static String property(String name) {
        return System.getProperty("kakao.user." + name);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
