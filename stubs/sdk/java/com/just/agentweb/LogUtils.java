// Stand-in for AgentWeb's LogUtils: writes to the Android log.
package com.just.agentweb;

import android.util.Log;

public final class LogUtils {
    private LogUtils() {
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
