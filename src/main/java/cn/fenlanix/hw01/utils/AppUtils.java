/*
 * Runs work on the main thread through one Handler bound to the main looper.
 */
package cn.fenlanix.hw01.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程工具
 */
public class AppUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** 在主线程执行：已在主线程时立即执行，否则投递 */
    public static void runOnUI(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }

    public static void runOnUIDelayed(Runnable r, long delayMillis) {
        // This always posts, even from the main thread, so r runs no sooner than delayMillis
        // later.
        MAIN.postDelayed(r, delayMillis);
    }
}
