// Stand-in for TalkingData's TCAgent: events and page views go to the log only.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public final class TCAgent {
    private TCAgent() {
    }

    public static void onEvent(Context context, String eventId) {
        Log.i("TCAgent", "event " + eventId);
    }

    public static void onPageStart(Context context, String pageName) {
        Log.i("TCAgent", "page start " + pageName);
    }
}
