package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Google Play services (a host program, absent here): a call's result, which the
 * stand-ins already hold when they hand it out.
 */
public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    public R await(long time, TimeUnit unit) {
        return result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        // The callback is called at once on the caller's thread, not later on the main thread.
        callback.onResult(result);
    }

    public void cancel() {
    }
}
