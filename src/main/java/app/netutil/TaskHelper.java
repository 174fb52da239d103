package app.netutil;

import android.util.Log;

import app.callback.ResultCallback;
import app.callback.ThrowingCallable;
import app.callback.ThrowingRunnable;

/**
 * 异步任务: before runs first on the calling thread, then callable off the main thread; its
 * result reaches callback on the main thread unless the returned task is cancelled.
 */
public class TaskHelper {

    public static <T> LoadTask<T> runAsync(ThrowingRunnable<?> before, ThrowingCallable<T> callable, ResultCallback<T> callback) {
        LoadTask<T> task = new LoadTask<>(callable, callback);
        try {
            if (before != null) {
                before.run();
            }
        } catch (Exception e) {
            Log.e("TaskHelper", "before failed", e);
        }
        Thread thread = new Thread(task, "TaskHelper");
        thread.setDaemon(true);
        thread.start();
        return task;
    }
}
