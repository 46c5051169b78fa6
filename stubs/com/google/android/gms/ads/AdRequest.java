// Stand-in for the ad SDK's AdRequest (no ad network is reachable here): an empty request built by Builder.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdRequest() {}

    public static final class Builder {
        /**
         * Ignored here; the real builder records the device.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
