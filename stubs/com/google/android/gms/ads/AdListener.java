// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (shrunk name a_2), which no
// registry serves here. Callbacks keep the shrunk names the code overrides: a() = ad opened,
// a(int) = failed to load (error code), b() = loaded, c() = closed, d() = left the application.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
