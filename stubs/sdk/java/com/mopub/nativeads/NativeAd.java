// Stand-in for MoPub's native NativeAd: a type only; the stand-in MoPubNative never produces one.
package com.mopub.nativeads;

public final class NativeAd {
    private NativeAd() {
    }
}
