/*
 * Builds one shared OkHttp client and a Picasso instance on top of it, both created lazily on the
 * first getInstance call. Picasso downloads through the same client, so image requests share its
 * cookies, disk cache, redirect handling and timeouts.
 */
package kr.daldalia.garbelia.common.manager.networkmanager;

import android.content.Context;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.concurrent.TimeUnit;

import kr.daldalia.garbelia.common.manager.GlobalApplication;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class NetworkManager {
    private static NetworkManager instance;

    OkHttpClient client;
    Picasso picasso;

    static public NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    private NetworkManager() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        Context context = GlobalApplication.getContext();
        // Cookies are kept in SharedPreferences, so they survive app restarts.
        builder.cookieJar(new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(context)));
        builder.followRedirects(true);
        builder.addInterceptor(new RedirectInterceptor());
        File cacheDirectory =  new File(context.getCacheDir(), "network");
        if (!cacheDirectory.exists()) {
            cacheDirectory.mkdir();
        }
        // The disk cache is capped at 10 * 1024 * 1024 = 10,485,760 bytes, in the "network" folder
        // under the app cache directory.
        builder.cache(new Cache(cacheDirectory, 10 * 1024 * 1024));
        // Connects and reads time out after 30 seconds, writes after 10.
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(10, TimeUnit.SECONDS);
        client = builder.build();
        picasso = new Picasso.Builder(context).downloader(new OkHttp3Downloader(client)).build();
    }

    public OkHttpClient getClient() { return client; }
    public Picasso getPicasso() { return picasso; }
}
