// Stand-in for MoPub's NativeErrorCode: only the "no fill" answer the stand-in gives.
package com.mopub.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL
}
