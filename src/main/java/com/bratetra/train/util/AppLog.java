/*
 * Static wrappers over android.util.Log for debug and error messages under a caller-given tag.
 */
package com.bratetra.train.util;

import android.util.Log;

public class AppLog {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, Throwable tr) {
        // Takes the log text from tr's own message; a null tr throws NullPointerException here.
        error(tag, tr.getMessage(), tr);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
