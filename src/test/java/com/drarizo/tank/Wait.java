package com.drarizo.tank;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Waits for work on background threads, running the main looper meanwhile (results of the SDK's
 * AsyncTasks arrive there).
 */
public final class Wait {
    public static void until(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of 50 ms, about 20 s.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last pass, so a result posted during the final sleep still counts.
        shadowOf(Looper.getMainLooper()).idle();
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
