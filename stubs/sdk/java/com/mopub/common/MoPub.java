// Stand-in for MoPub's MoPub entry point: "initialises" at once (reports finished on the main looper); no ad service is reached.
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MoPub {
    private MoPub() {
    }

    public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
        if (listener != null) new Handler(Looper.getMainLooper()).post(listener::onInitializationFinished);
    }
}
