package kr.daldalia.garbelia.common.manager.networkmanager;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Added as an application interceptor, so it runs once per call after OkHttp has followed any
 * redirects itself. It passes the call on unchanged and only logs where a redirected call ended up.
 */
public class RedirectInterceptor implements Interceptor {
    private static final String TAG = "RedirectInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        // priorResponse is set only when OkHttp followed a redirect (or retried) on the way here.
        if (response.priorResponse() != null) {
            Log.d(TAG, "redirected : " + chain.request().url() + " -> " + response.request().url());
        }
        return response;
    }
}
