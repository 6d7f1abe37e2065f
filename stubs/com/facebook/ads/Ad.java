// Stand-in for Facebook Audience Network's com.facebook.ads.Ad: the ad passed to the listener
// callbacks.
package com.facebook.ads;

public interface Ad {
}
