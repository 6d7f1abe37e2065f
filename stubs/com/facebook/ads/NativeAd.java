// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAd, of which the code uses only the
// media cache flags: MediaCacheFlag.e (kept under its shrunk name) = the "cache everything" set.
package com.facebook.ads;

public class NativeAd {

    private NativeAd() {
    }

    public static final class MediaCacheFlag {

        public static final MediaCacheFlag e = new MediaCacheFlag();

        private MediaCacheFlag() {
        }
    }
}
