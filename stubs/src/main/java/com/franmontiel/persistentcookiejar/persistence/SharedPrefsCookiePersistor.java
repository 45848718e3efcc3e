/* Stand-in for PersistentCookieJar's SharedPrefsCookiePersistor (not served): cookies kept in the
 * app's SharedPreferences, one entry per cookie identity, as "<origin url> <Set-Cookie text>". */
package com.franmontiel.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SharedPrefsCookiePersistor {
    private final SharedPreferences prefs;

    public SharedPrefsCookiePersistor(Context context) {
        prefs = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
    }

    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String stored = String.valueOf(entry.getValue());
            int space = stored.indexOf(' ');
            HttpUrl origin = space < 0 ? null : HttpUrl.parse(stored.substring(0, space));
            Cookie cookie = origin == null ? null : Cookie.parse(origin, stored.substring(space + 1));
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie cookie : cookies) {
            // Each cookie is stored as plain text, its origin URL then its Set-Cookie form,
            // whereas the library's persistor stores an encoded serialized cookie; on load this
            // stub quietly skips any entry it cannot parse back.
            editor.putString(key(cookie), origin(cookie) + " " + cookie);
        }
        editor.apply();
    }

    public void removeAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie cookie : cookies) {
            editor.remove(key(cookie));
        }
        editor.apply();
    }

    private static String origin(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path();
    }

    private static String key(Cookie cookie) {
        return origin(cookie) + "|" + cookie.name() + (cookie.hostOnly() ? "|host" : "");
    }
}
