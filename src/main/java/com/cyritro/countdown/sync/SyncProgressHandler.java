package com.cyritro.countdown.sync;

import android.content.Context;

/**
 * Receives the progress of a {@link DatabaseSynchronizer} run.
 */
public abstract class SyncProgressHandler {

    protected final Context context;

    public SyncProgressHandler(Context context) {
        this.context = context;
    }

    /**
     * Called after each step.
     *
     * @param step  Steps done so far
     * @param steps All steps
     * @return False to stop the synchronisation here.
     */
    public abstract boolean onProgress(int step, int steps);
}
