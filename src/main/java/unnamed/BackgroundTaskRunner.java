/*
 * Runs the task on whichever thread executes this Runnable and always answers on the UI thread.
 * The task's value becomes success, and any exception becomes a `failed` error that carries only
 * its message.
 */
package unnamed;

import android.app.Activity;

/** Runs a task and replies with its value on the UI thread. */
public final class BackgroundTaskRunner implements Runnable {

    final BackgroundTask task;
    final Activity activity;
    final ChannelResult result;

    public BackgroundTaskRunner(BackgroundTask task, Activity activity, ChannelResult result, int id) {
        this.task = task;
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void run() {
        try {
            Object value = task.run();
            activity.runOnUiThread(() -> result.success(value));
        } catch (Exception e) {
            activity.runOnUiThread(() -> result.error("failed", e.getMessage(), null));
        }
    }
}
