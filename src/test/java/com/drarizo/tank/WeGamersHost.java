package com.drarizo.tank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.syvitia.android.WeGamersService;
import com.syvitia.android.WegamersSDK;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.function.BooleanSupplier;

/**
 * Plays Android's part for the community SDK under Robolectric, which only records services and
 * activities that are started: it creates the service the SDK binds, delivers the SDK's start
 * commands, opens the activities started, and waits for the server's answers.
 */
public final class WeGamersHost {
    /**
     * The one service built by createService. runService and destroyService act on it, so
     * createService must come first. It is static and outlives a test, which is why end() exists.
     */
    private static ServiceController<WeGamersService> service;

    /** Creates the service that Android creates for the SDK's binding; call before the SDK binds. */
    public static WeGamersService createService() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(WeGamersService.class).create();
        // Robolectric hands this binder to a bindService call for this component only. It must be
        // registered before the SDK binds, or the SDK's binding gets no binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WeGamersService.class),
                service.get().onBind(null));
        return service.get();
    }

    /** Delivers the start commands the SDK has sent to the service. */
    public static void runService() {
        Intent intent;
        // Drains every start the SDK has queued, in the order sent, and delivers each to the same
        // service instance.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            service.withIntent(intent).startCommand(0, 0);
        }
        // Commands may post work to the main thread, which would otherwise never run.
        idle();
    }

    /** Runs what waits on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the activity that the given one started last. */
    public static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        // The intent is taken off the record, so opening twice needs two starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Runs the main thread until the condition holds (at most 10 s). */
    public static void await(BooleanSupplier condition) {
        // Wall-clock deadline, checked once per round. The condition is tested before the
        // deadline, so one that already holds never times out.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                // Lets other threads, such as network callbacks, post their results. Idling alone
                // would spin without giving them time.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Interruption fails the test instead of being swallowed and leaving the loop
                // running.
                throw new AssertionError(e);
            }
        }
    }

    /** Ends the service, as Android does once it is stopped and unbound. */
    public static void destroyService() {
        if (service != null) {
            service.destroy();
            // Cleared so a second destroyService or end does nothing.
            service = null;
        }
    }

    /** Ends the SDK and the service; their state is static and outlives one test. */
    public static void end() {
        // The SDK is ended first, then the service it was bound to.
        WegamersSDK.getInstance().onDestroy();
        destroyService();
    }
}
