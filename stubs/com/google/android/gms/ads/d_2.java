// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdSize (kept under its shrunk name d_2,
// the only name the code uses): a = BANNER, g = SMART_BANNER.
package com.google.android.gms.ads;

public final class d_2 {

    public static final d_2 a = new d_2();
    public static final d_2 g = new d_2();

    private d_2() {
    }
}
