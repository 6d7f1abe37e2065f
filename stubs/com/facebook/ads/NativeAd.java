// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAd, of which the code uses only the
// media cache flag ALL, which caches all of an ad's media.
package com.facebook.ads;

public class NativeAd {

    private NativeAd() {
    }

    public static final class MediaCacheFlag {

        public static final MediaCacheFlag ALL = new MediaCacheFlag();

        private MediaCacheFlag() {
        }
    }
}
