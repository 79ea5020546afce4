// Stand-in for the Facebook SDK's AppLinkData: there is never a deferred app link; the fetch answers null on a background thread.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public final class AppLinkData {
    private final String ref;
    private final Uri targetUri;
    private final String promotionCode;

    private AppLinkData(String ref, Uri targetUri, String promotionCode) {
        this.ref = ref;
        this.targetUri = targetUri;
        this.promotionCode = promotionCode;
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
        new Thread(() -> handler.onDeferredAppLinkDataFetched(null), "AppLinkData").start();
    }

    public String getRef() {
        return ref;
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public String getPromotionCode() {
        return promotionCode;
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }
}
