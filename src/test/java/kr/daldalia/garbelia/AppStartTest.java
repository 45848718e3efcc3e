/*
 * Checks that a fresh process with no signed-in user opens SplashActivity first and then moves on
 * to LoginActivity.
 */
package kr.daldalia.garbelia;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.daldalia.garbelia.host.Phone;
import kr.daldalia.garbelia.login.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void newUserStartsAtLogin() throws Exception {
        TestSupport.freshProcess();
        Phone phone = new Phone();
        // The first activity shown must be the splash screen; login then has to follow within
        // 20000 ms.
        assertTrue(phone.start() instanceof SplashActivity);
        phone.waitFor(LoginActivity.class, 20000);
    }
}
