// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest and its Builder. There is no
// ad service here, so a request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        /**
         * The id is ignored here; the library records it in the request.
         */
        public Builder addTestDevice(String testDeviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
