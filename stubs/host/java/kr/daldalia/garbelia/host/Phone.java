/*
 * Host stand-in: the phone's part for the app on Robolectric (a device is not rebuilt).
 * It gives the device a Play services package, the app's package a signing certificate as a signed
 * APK has one (a self-signed test certificate made with keytool for this host), an enabled Bluetooth
 * LE adapter and the user's grant of the permissions the app asks for. It hands the binders of the
 * app's own services to bindService (unbinding reports no disconnect), runs the services the app
 * starts, and follows the activities the app starts as the system would, delivering activity
 * results back. Intents for other apps (browser, settings, the Facebook sign-in screen) are only
 * recorded.
 */
package kr.daldalia.garbelia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Phone {
    private static final String CERTIFICATE =
            "MIIBQzCB6qADAgECAgkA+WDKA5zu/HIwCgYIKoZIzj0EAwIwFTETMBEGA1UEAxMKSG9zdCBEZWJ1ZzAgFw0yNjEy"
            + "MTcyMjE1MzZaGA8yMTI2MTEyMzIyMTUzNlowFTETMBEGA1UEAxMKSG9zdCBEZWJ1ZzBZMBMGByqGSM49AgEGCCqG"
            + "SM49AwEHA0IABK17msbtXVbQaIc+AubY6zWkz7atW12wtJ/X9ITm8diRfhoX8sRzJS0iZbsGIsmi1/JyX4bQ07H2"
            + "1kWqVUlfLBmjITAfMB0GA1UdDgQWBBRZvJXbxEfHRLGbT3TX8PX2CZsMBTAKBggqhkjOPQQDAgNIADBFAiEAhiMa"
            + "BMmz5qRfupmN0p5PScgf/k48GTSAxJ+Pm3jWPaECICQA9RLT/E433TDwy2uDHH5I2VNPBBaYS79FDm6aBNir";

    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Screen requester;

        Screen(ActivityController<? extends Activity> controller, Screen requester) {
            this.controller = controller;
            this.requester = requester;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final String pkg = app.getPackageName();
    private final LinkedList<Screen> screens = new LinkedList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<Intent> external = new ArrayList<>();
    private int startId;

    public Phone() {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        pm.installPackage(gms);
        PackageInfo self = pm.getInternalMutablePackageInfo(pkg);
        self.signatures = new Signature[]{new Signature(Base64.decode(CERTIFICATE, Base64.DEFAULT))};
        if (self.requestedPermissions != null) {
            shadowOf(app).grantPermissions(self.requestedPermissions);
        }
        pm.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // A phone reports a disconnect only when the service's process is lost, not on unbind.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        app.getSystemService(BluetoothManager.class).getAdapter().enable();
        try {
            PackageInfo manifest = app.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS);
            for (ServiceInfo info : manifest.services) {
                if (info.name.startsWith(pkg)) offerBinder(info.name);
            }
            // The process creates its manifest's content providers at start (Facebook's SDK initializes in one).
            for (ProviderInfo info : manifest.providers == null ? new ProviderInfo[0] : manifest.providers) {
                Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A bound service of the app is created before the app binds it, so its binder can be handed on. */
    private void offerBinder(String name) {
        ComponentName component = new ComponentName(pkg, name);
        ServiceController<? extends Service> controller = Robolectric.buildService(serviceClass(name));
        IBinder binder = controller.get().onBind(new Intent().setComponent(component));
        if (binder == null) return;
        services.put(name, controller.create());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(component), component, binder);
        for (IntentFilter filter : shadowOf(app.getPackageManager()).getIntentFiltersForService(component)) {
            for (Iterator<String> it = filter.actionsIterator(); it != null && it.hasNext(); ) {
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                        new Intent(it.next()).setPackage(pkg), component, binder);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) {
        try {
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the manifest's launcher activity. */
    public Activity start() {
        launch(app.getPackageManager().getLaunchIntentForPackage(pkg), null);
        return top();
    }

    /** Opens one of the app's screens directly, as a test's starting point. */
    public Activity open(Intent intent) {
        launch(intent, null);
        return top();
    }

    public Activity top() {
        return screens.isEmpty() ? null : screens.getLast().controller.get();
    }

    /** The intents the app sent to other apps. */
    public List<Intent> externalIntents() {
        return external;
    }

    /** Runs the main looper for the given virtual time, following services and activities. */
    public void settle(long millis) {
        for (long done = 0; done < millis; done += 100) {
            pass(Duration.ofMillis(100));
        }
    }

    /** Runs until the top screen is of the given class, for at most timeoutMillis of real time. */
    public <T extends Activity> T waitFor(Class<T> screen, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            pass(Duration.ofMillis(100));
            if (screen.isInstance(top())) return screen.cast(top());
            sleep(20);
        }
        throw new AssertionError("Screen " + screen.getSimpleName() + " not reached; at " + describe());
    }

    /** Runs until the condition holds, for at most timeoutMillis of real time. */
    public void waitUntil(java.util.function.BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out at " + describe());
            pass(Duration.ofMillis(100));
            sleep(20);
        }
    }

    private void pass(Duration step) {
        shadowOf(Looper.getMainLooper()).idleFor(step);
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            runService(intent);
        }
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            stopService(intent);
        }
        followActivities();
    }

    private String serviceName(Intent intent) {
        if (intent.getComponent() != null) return intent.getComponent().getClassName();
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        return info == null ? null : info.serviceInfo.name;
    }

    private void runService(Intent intent) {
        String name = serviceName(intent);
        if (name == null || !name.startsWith(pkg)) return;
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            controller = Robolectric.buildService(serviceClass(name), intent).create();
            services.put(name, controller);
        }
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    private void stopService(Intent intent) {
        String name = serviceName(intent);
        ServiceController<? extends Service> controller = name == null ? null : services.get(name);
        if (controller != null && controller.get().onBind(intent) == null) {
            services.remove(name).destroy();
        }
    }

    private void followActivities() {
        // A finished screen hands its result to the one that asked for it; the one below resumes.
        while (!screens.isEmpty() && screens.getLast().controller.get().isFinishing()) {
            Screen done = screens.removeLast();
            Activity activity = done.controller.get();
            done.controller.pause().stop().destroy();
            if (done.requester != null && screens.contains(done.requester)) {
                ShadowActivity shadow = shadowOf(activity);
                shadowOf(done.requester.controller.get()).receiveResult(
                        new Intent(activity, activity.getClass()), shadow.getResultCode(), shadow.getResultIntent());
            }
            if (!screens.isEmpty()) screens.getLast().controller.restart().resume();
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            Screen requester = null;
            // Robolectric keeps one list of activities started for a result: the top screen asked.
            ShadowActivity.IntentForResult forResult = screens.isEmpty() ? null
                    : shadowOf(screens.getLast().controller.get()).peekNextStartedActivityForResult();
            if (forResult != null && forResult.intent == intent) {
                shadowOf(screens.getLast().controller.get()).getNextStartedActivityForResult();
                requester = screens.getLast();
            }
            launch(intent, requester);
        }
    }

    private void launch(Intent intent, Screen requester) {
        ComponentName component = intent.resolveActivity(app.getPackageManager());
        if (component == null || !component.getClassName().startsWith(pkg)) {
            external.add(intent);
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Screen screen : screens) screen.controller.get().finish();
        }
        Screen below = screens.isEmpty() ? null : screens.getLast();
        Class<? extends Activity> type;
        try {
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Screen screen = new Screen(Robolectric.buildActivity(type, intent), requester);
        if (below != null && !below.controller.get().isFinishing()) below.controller.pause();
        screens.add(screen);
        screen.controller.setup();
        if (below != null) {
            if (below.controller.get().isFinishing()) {
                screens.remove(below);
                below.controller.stop().destroy();
            } else {
                below.controller.stop();
            }
        }
        // Screens finished under the new one (a cleared task) are destroyed.
        for (Iterator<Screen> it = screens.iterator(); it.hasNext(); ) {
            Screen old = it.next();
            if (old != screen && old.controller.get().isFinishing()) {
                it.remove();
                old.controller.destroy();
            }
        }
    }

    /** The top screen's name and visible texts, and those of any dialog showing. */
    public String describe() {
        StringBuilder out = new StringBuilder();
        Activity activity = top();
        out.append("[").append(activity == null ? "no screen" : activity.getClass().getSimpleName()).append("]");
        if (activity != null) texts(activity.getWindow().getDecorView(), out);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                out.append("\n  (dialog)");
                texts(dialog.getWindow().getDecorView(), out);
            }
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.append("\n  ").append(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
    }

    /** Draws the top screen into a PNG file (real pixels where native graphics runs). */
    public void snapshot(File file) throws IOException {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
