/*
 * Callback contract: onClientReady takes a ReadyListener, and nested one-method interfaces report
 * readiness, cancellation and integer progress.
 */
package com.belrazo.mepsdk;

public interface ClientListener {
    public void onClientReady(ReadyListener listener);

    public interface ReadyListener {
        public void onReady();
    }

    public interface CancelListener {
        public void onCancel();
    }

    public interface ProgressListener {
        public void onProgress(int progress);
    }
}
