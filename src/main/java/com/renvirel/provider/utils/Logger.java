/*
 * Debug and error logging through android.util.Log.
 */
package com.renvirel.provider.utils;

import android.util.Log;

/**
 * Log wrappers for messages and caught throwables.
 */
public class Logger {

    public static void log(String tag, String message) {
        // String.valueOf turns a null message into the text null.
        Log.d(tag, String.valueOf(message));
    }

    public static void logError(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }
}
