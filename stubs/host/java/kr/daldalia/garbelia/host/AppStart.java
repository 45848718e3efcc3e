/*
 * Host stand-in: starts the app on Robolectric as a phone would (README: "Start the app").
 * Boots the Application from the manifest, launches the launcher activity, runs the main looper for
 * app.seconds (default 8) seconds of virtual time, follows the screens the app opens, prints each
 * screen reached with its visible texts, and writes target/app-start.png of the last screen.
 */
package kr.daldalia.garbelia.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {
    @Test
    public void start() throws Exception {
        Phone phone = new Phone();
        phone.start();
        String shown = "";
        long seconds = Long.getLong("app.seconds", 8);
        for (int i = 0; i < seconds * 10; i++) {
            phone.settle(100);
            Thread.sleep(30);
            String now = phone.describe();
            if (!now.equals(shown)) System.out.println("SCREEN " + now);
            shown = now;
        }
        File png = new File("target/app-start.png");
        phone.snapshot(png);
        System.out.println("Last screen drawn to " + png.getAbsolutePath());
    }
}
