package app.netutil;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.callback.ResultCallback;
import app.callback.ThrowingCallable;

/**
 * 后台加载任务: call() runs on its own thread, the result is delivered on the main thread
 * unless the task was cancelled first. A failed call delivers nothing.
 */
public class LoadTask<T> implements Runnable {
    private final ThrowingCallable<T> callable;
    private final ResultCallback<T> callback;
    private volatile boolean cancelled;
    private volatile Thread thread;

    LoadTask(ThrowingCallable<T> callable, ResultCallback<T> callback) {
        this.callable = callable;
        this.callback = callback;
    }

    @Override
    public void run() {
        thread = Thread.currentThread();
        try {
            if (cancelled) {
                return;
            }
            T result = callable.call();
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!cancelled && callback != null) {
                    callback.onResult(result);
                }
            });
        } catch (Exception e) {
            Log.e("LoadTask", "load failed", e);
        } finally {
            thread = null;
        }
    }

    public void cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        Thread t = thread;
        if (mayInterruptIfRunning && t != null) {
            t.interrupt();
        }
    }
}
