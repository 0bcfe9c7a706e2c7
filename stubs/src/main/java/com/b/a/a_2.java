package com.b.a;

import android.os.SystemClock;
import android.util.Log;

/**
 * Stand-in for an unidentified timing logger (its library cannot be told, so it keeps the name the
 * code uses): a(label) starts a timing, b(label) logs a step's time since the last, d(label) logs
 * the step and the total and ends it.
 */
public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    private long start;
    private long last;

    public static a_2 f() {
        return INSTANCE;
    }

    public synchronized void a(String label) {
        start = last = SystemClock.elapsedRealtime();
        Log.d("Timing", label);
    }

    public synchronized void b(String label) {
        long now = SystemClock.elapsedRealtime();
        Log.d("Timing", label + ": " + (now - last) + " ms");
        last = now;
    }

    public synchronized void d(String label) {
        b(label);
        Log.d("Timing", label + ": " + (last - start) + " ms in all");
    }
}
