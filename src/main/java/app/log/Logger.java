/*
 * Sends error messages with a throwable to the Android log under one fixed tag.
 */
package app.log;

import android.util.Log;

/**
 * Static logging helpers over android.util.Log, tagged with the app name.
 */
public class Logger {
    private static final String TAG = "Ticket";

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
