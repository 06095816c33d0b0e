/*
 * Writes info and error messages to the Android log under the tag LOADPIC.
 */
package com.obrorix.loadpic.util;

import android.util.Log;

public class Trace {

    private static final String LOGTYPE = "LOADPIC";

    public static void Print(String log) {
        Log.i(LOGTYPE, log);
    }

    public static void Error(String log) {
        Log.e(LOGTYPE, log);
    }
}
