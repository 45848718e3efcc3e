package kr.daldalia.garbelia;

import com.evernote.android.job.JobApi;
import com.evernote.android.job.JobManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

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
}
