// Stand-in for Facebook Audience Network's com.facebook.ads.AdSize (kept under its shrunk name f, the
// only name the code uses): c = BANNER_HEIGHT_50.
package com.facebook.ads;

public final class f {

    public static final f c = new f();

    private f() {
    }
}
