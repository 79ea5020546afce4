/*
 * Shows a short toast from any thread; a null context or an empty message does nothing.
 */
package cn.fenlanix.hw01.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toast：任意线程可调，自动切到主线程
 */
public class MyToast {

    public static void showShortToast(Context context, String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // Using the application context means the posted toast holds no reference to the caller's
        // Activity.
        final Context app = context.getApplicationContext();
        AppUtils.runOnUI(() -> Toast.makeText(app, msg, Toast.LENGTH_SHORT).show());
    }
}
