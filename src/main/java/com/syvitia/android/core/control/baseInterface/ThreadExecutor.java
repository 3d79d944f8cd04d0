package com.syvitia.android.core.control.baseInterface;

import java.util.concurrent.Executor;

/**
 * Runs work off the main thread.
 */
public interface ThreadExecutor extends Executor {
}
