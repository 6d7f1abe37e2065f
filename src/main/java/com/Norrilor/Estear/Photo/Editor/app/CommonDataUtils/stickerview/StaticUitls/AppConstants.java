/*
 * Holds only constants, so changing a value changes every screen that compares against it.
 */
package com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls;

/**
 * Request codes and preference keys shared by the screens. Each request code fits in 16 bits
 * (FragmentActivity rejects larger ones) and differs from the literal codes the activities use
 * (111, 191, 292, 333, 393, 444, 555, 9824).
 */
public class AppConstants {

    public static final int REQUEST_STORAGE_PERMISSION = 1001;

    public static final int ideasCode = 2001;
    public static final int myWorksCode = 2002;
    public static final int pickImageGalleryCode = 2003;
    public static final int pickImageCameraCode = 2004;

    // Boolean preferences written by MagicActivity's update receiver and read by the ad gates.
    public static final String PREF_ADS_REMOVED = "pref_ads_removed";
    /**
     * AppUtils.isAdBlocked reads this flag, false while it is unset.
     */
    public static final String PREF_SERVICE_UNAVAILABLE = "pref_service_unavailable";
}
