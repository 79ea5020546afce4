// Stand-in for Google Mobile Ads' AdRequest: carries nothing; every request it starts answers "no fill".
package com.google.android.gms.ads;

public final class AdRequest {
    /** The code the SDK reports when it has no ad to give. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
