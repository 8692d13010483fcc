/*
 * Stand-in for the Google Mobile Ads SDK class of this name, which is not served here: only the
 * members the app calls. It sends no request and shows no ad.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static final class Builder {

        /**
         * Ignores the id here; the SDK adds it to the devices that get test ads.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
