// Stand-in for the Facebook SDK's LoginManager: sign-in is not available, so every attempt ends as cancelled
// (onCancel of the registered callback, on the main looper, as if the user closed the sign-in screen at once).
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** As in the SDK, a later registration replaces the earlier one. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        FacebookCallback<LoginResult> cb = callback;
        if (cb != null) new Handler(Looper.getMainLooper()).post(cb::onCancel);
    }
}
