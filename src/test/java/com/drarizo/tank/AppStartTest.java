/*
 * Robolectric test that the application singleton is the test application, and that its
 * IsForground flag follows the launcher activity: off before launch, on after setup, off after
 * pause and stop.
 */
package com.drarizo.tank;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherActivityTurnsForegroundFlagOnAndOff() {
        GlobalApplication app = GlobalApplication.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), app);
        assertFalse(app.IsForground);

        // setup drives create, start and resume, so the flag must be on once the activity has
        // resumed.
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(app.IsForground);

        launcher.pause().stop();
        assertFalse(app.IsForground);
    }
}
