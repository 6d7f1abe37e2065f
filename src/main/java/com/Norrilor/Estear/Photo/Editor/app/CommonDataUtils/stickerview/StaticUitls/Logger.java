/*
 * Wraps android.util.Log with one static switch for debug output; error logging ignores the
 * switch.
 */
package com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;
import android.util.Log;

/**
 * Logging only. Debug lines are written while debug is on (AppUtils.initialize sets it);
 * exceptions are always written.
 */
public class Logger {

    /**
     * Package-private, so only code in this package, such as AppUtils.initialize, can change it.
     * It starts on.
     */
    static boolean debug = true;

    public static void log(String tag, String msg) {
        if (debug) {
            // String.valueOf turns a null message into "null", since Log refuses a null message.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void logException(Throwable e) {
        Log.e("Logger", String.valueOf(e), e);
    }

    public static void logException(Context context, String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }
}
