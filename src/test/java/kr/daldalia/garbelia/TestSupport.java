package kr.daldalia.garbelia;

import com.evernote.android.job.JobApi;
import com.evernote.android.job.JobManager;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import kr.daldalia.garbelia.common.manager.datamanager.BluetoothManager;
import kr.daldalia.garbelia.common.manager.datamanager.InformationManager;
import kr.daldalia.garbelia.common.manager.datamanager.MedicalManager;
import kr.daldalia.garbelia.common.manager.datamanager.PedometerManager;
import kr.daldalia.garbelia.common.manager.datamanager.PropertyManager;
import kr.daldalia.garbelia.common.manager.datamanager.PushManager;
import kr.daldalia.garbelia.common.manager.networkmanager.NetworkManager;

/** Test helpers: each test starts the app as a new process would. */
public final class TestSupport {
    private TestSupport() {}

    /**
     * Drops the singletons a previous test's Application left behind and starts this test's
     * Application again on them, as a new process does. Call first in each test.
     */
    public static void freshProcess() throws Exception {
        for (Class<?> type : new Class<?>[]{PropertyManager.class, MedicalManager.class, BluetoothManager.class,
                PedometerManager.class, PushManager.class, InformationManager.class, NetworkManager.class,
                JobManager.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        for (JobApi api : JobApi.values()) api.invalidateCachedProxy();
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** A user id no other test uses, so tests sharing the stand-in server stay apart. */
    public static String uniqueId() {
        return String.valueOf(System.nanoTime());
    }

    /**
     * Sends the app's calls through a proxy on this machine that answers the path (such as
     * "/api/auth/login") with the given status and body, or drops the connection when body is
     * null, and passes every other call on to the stand-in server. Closing it undoes that. Call it
     * after freshProcess (it clears the app's connection pool).
     */
    public static AutoCloseable serverReplies(String path, int status, String body) throws IOException {
        HttpServer proxy = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        proxy.createContext("/", exchange -> {
            byte[] request = readAll(exchange.getRequestBody());
            int code = status;
            byte[] reply;
            if (exchange.getRequestURI().getPath().equals(path)) {
                if (body == null) {
                    exchange.close();
                    return;
                }
                reply = body.getBytes(StandardCharsets.UTF_8);
            } else {
                HttpURLConnection server = (HttpURLConnection) new URL("http://localhost:80"
                        + exchange.getRequestURI().getPath()).openConnection(Proxy.NO_PROXY);
                server.setRequestMethod(exchange.getRequestMethod());
                server.setRequestProperty("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
                server.setDoOutput(true);
                try (OutputStream out = server.getOutputStream()) {
                    out.write(request);
                }
                code = server.getResponseCode();
                reply = readAll(code < 400 ? server.getInputStream() : server.getErrorStream());
            }
            exchange.sendResponseHeaders(code, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        proxy.start();
        // The app's kept connections were opened on the old route.
        NetworkManager.getInstance().getClient().connectionPool().evictAll();
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "");
        return () -> {
            for (String key : new String[]{"http.proxyHost", "http.proxyPort", "http.nonProxyHosts"}) System.clearProperty(key);
            proxy.stop(0);
            NetworkManager.getInstance().getClient().connectionPool().evictAll();
        };
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
