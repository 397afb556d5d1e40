package com.belrazo.mepsdk.init;

import android.os.Handler;
import android.os.Looper;

import com.belrazo.binder.ui.app.AppEnvironment;

/**
 * Runs one request of the SDK once the SDK is initialized, under a time limit: the callback hears
 * when init is done, when the time is up (and whether init had finished by then), or that the
 * task was cancelled. Everything runs on the main thread.
 */
public class InitTimeoutTask {

    private static final long INIT_POLL_MS = 200;

    /** What the owner of the task hears. */
    public interface InitCallback {
        void onCancel();

        void onInitialized();

        void onTimeout(boolean isInitialized);
    }

    /** A request that runs once the SDK is initialized. */
    public interface Task<T> {
        void execute(T arg);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final InitCallback callback;
    private final long timeoutMillis;
    private boolean initialized;
    private boolean finished;

    /**
     * @param timeoutSeconds time allowed from start until the task has run
     */
    public InitTimeoutTask(InitCallback callback, int timeoutSeconds) {
        this.callback = callback;
        this.timeoutMillis = timeoutSeconds * 1000L;
    }

    public <T> void start(final Task<T> task, final T arg) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                callback.onTimeout(initialized);
            }
        }, timeoutMillis);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (finished) {
                    return;
                }
                if (!AppEnvironment.getInstance().isInitialized()) {
                    handler.postDelayed(this, INIT_POLL_MS);
                    return;
                }
                initialized = true;
                callback.onInitialized();
                task.execute(arg);
            }
        });
    }

    public void cancel() {
        if (finished) {
            return;
        }
        finish();
        callback.onCancel();
    }

    private void finish() {
        finished = true;
        handler.removeCallbacksAndMessages(null);
    }
}
