// Stand-in for the Facebook SDK's FacebookSdk: nothing to set up, as sign-in and events never leave the device.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        Log.i("FacebookSdk", "stand-in: Facebook services are not reached");
    }
}
