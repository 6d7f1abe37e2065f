/*
 * Keeps one process-wide flag that startTimer raises and a main-thread callback lowers after the
 * delay. A new startTimer call cancels the pending lowering and schedules a fresh one, so the flag
 * stays up until ms after the latest call.
 */
package com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls;

import android.os.Handler;
import android.os.Looper;

/**
 * A timer for the back button: running from startTimer until the given time has passed.
 */
public class BackPressHelper {

    private static boolean timerRunning = false;

    private static Handler handler;

    private static final Runnable stopTimer = new Runnable() {
        @Override
        public void run() {
            timerRunning = false;
        }
    };

    public static boolean isTimerRunning() {
        return timerRunning;
    }

    public static void startTimer(long ms) {
        timerRunning = true;
        if (handler != null) {
            // Cancels the lowering scheduled by the previous call, so an earlier timer cannot end
            // a later one.
            handler.removeCallbacks(stopTimer);
        }
        // Uses the main looper, so the flag is cleared on the UI thread whichever thread called.
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(stopTimer, ms);
    }
}
