package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' OnCompleteListener (no registry here serves Play services).
 */
public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
