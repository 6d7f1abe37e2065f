// Stand-in for Facebook Audience Network's com.facebook.ads.AdError. The only error made here is
// "no fill", since there is no ad service.
package com.facebook.ads;

/**
 * This AdError has no error code, unlike Audience Network's, which also offers getErrorCode.
 */
public class AdError {

    static final AdError NO_FILL = new AdError("No fill");

    private final String errorMessage;

    AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
