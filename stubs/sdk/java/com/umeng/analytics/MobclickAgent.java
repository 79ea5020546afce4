// Stand-in for Umeng's MobclickAgent: events go to the log only. The served analytics 8.0.0 jar
// needs com.umeng.umsdk:common, whose served versions fail to load (VerifyError) or lack classes.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public final class MobclickAgent {
    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
        Log.i("MobclickAgent", "event " + eventId);
    }
}
