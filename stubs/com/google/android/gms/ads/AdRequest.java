// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (shrunk name c_2) and its
// Builder (shrunk c_2.a). There is no ad service here, so a request carries nothing.
// Builder.b(String) = addTestDevice, Builder.build() = build.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder b(String testDeviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
