package com.syvitia.android.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Repeats a task on the main thread: the first run comes at once, each next one an interval (in
 * seconds) after the task reports itself finished.
 */
public class PollingTask {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnTaskListener listener;
    private int interval;
    private final Runnable run = new Runnable() {
        @Override
        public void run() {
            // With no listener nothing is scheduled again, and polling stays stopped until
            // connected().
            if (listener != null) {
                listener.executeTask(PollingTask.this);
            }
        }
    };

    public void setOnTaskListener(OnTaskListener listener) {
        this.listener = listener;
    }

    /**
     * The interval is read at each notifyTaskFinish, so a change applies from the next wait.
     */
    public PollingTask createTask(int interval) {
        this.interval = interval;
        return this;
    }

    /** Starts the task, or starts it over. */
    public void connected() {
        handler.removeCallbacks(run);
        handler.post(run);
    }

    public void notifyTaskFinish() {
        // Clearing first means two finish reports still leave a single scheduled run.
        handler.removeCallbacks(run);
        // The long factor keeps large intervals from overflowing int milliseconds.
        handler.postDelayed(run, interval * 1000L);
    }

    public void destroyTask() {
        handler.removeCallbacks(run);
    }

    public interface OnTaskListener {
        void executeTask(PollingTask task);
    }
}
