/*
 * Application subclass that holds process-wide helpers. At startup it stores a user-agent string,
 * configures the shared image loader and creates one reusable toast. It also asks the media
 * scanner to index saved files, and it owns a single banner AdView that screens borrow. The banner
 * lives in adView, and adLoading becomes true only in that banner's onAdLoaded callback. getAdView
 * builds the banner lazily through loadAd and detaches it from any earlier parent. pauseAd and
 * resumeAd act only once adLoading is set, and destroyAd releases the banner so the next getAdView
 * starts over.
 */
package com.Norrilor.Estear.Photo.Editor.app.Activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Toast;

import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.AdRequestConfig;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class MyApplication extends Application {

    /**
     * Log tag taken from the runtime class's simple name, so a subclass would log under its own
     * name.
     */
    private String tag = getClass().getSimpleName();

    private ArrayList<Object> list = new ArrayList<Object>();
    /**
     * Single shared banner: null until loadAd runs, and null again after destroyAd; its listener
     * writes adLoading.
     */
    public AdView adView;
    private int counter = 0;

    /**
     * Set true only by the current banner's onAdLoaded; cleared by loadAd, onAdFailedToLoad and
     * destroyAd. pauseAd and resumeAd check it.
     */
    public boolean adLoading = false;

    /**
     * Initializes the process-wide ImageLoader singleton from onCreate; any exception is logged
     * and the loader is left uninitialized.
     */
    public void initImageLoader() {
        try {

            // The true argument asks for a cache directory on external storage when one is
            // available.
            File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext(), true);

            Logger.log(tag, "cacheDir:" + cacheDir.getAbsolutePath());

            // Defaults for every display call: cache in memory and on disk, honour EXIF
            // orientation, decode as ARGB_8888 (4 bytes per pixel), and scale down exactly to the
            // target size.
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(
                    true).considerExifParams(true).cacheOnDisk(true).

                    bitmapConfig(Bitmap.Config.ARGB_8888).
                    imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).
                    build();


            // Only one decoded size per image is kept in memory. The weak memory cache lets
            // bitmaps be collected under pressure, the disk cache has no size limit, and thread
            // priority 3 is below Thread.NORM_PRIORITY (5).
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .threadPriority(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new WeakMemoryCache())
                    .diskCache(new UnlimitedDiskCache(cacheDir))
                    .defaultDisplayImageOptions(defaultOptions)
                    .build();

            ImageLoader.getInstance().init(config);

        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * One Toast reused by showToast, so a new message replaces the shown text instead of queuing
     * another toast. It is created in onCreate and recreated if null.
     */
    Toast toast;

    /**
     * Posts the work to act's UI thread, where Toast must be touched. Messages over 40 characters
     * get LENGTH_LONG: a 41-character text shows long, a 40-character one short. A null msg throws
     * inside run and is only logged.
     */
    public void showToast(final Activity act, final String msg) {
        act.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {

                    if (toast == null) {
                        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
                    }
                    toast.setText(msg);
                    toast.setDuration(msg.length() > 40 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                    toast.show();


                } catch (Exception e) {
                    Logger.logException(e);
                }

            }
        });
    }

    /**
     * Replaces adView with a new SMART_BANNER and starts its request, with three test device ids
     * from AdRequestConfig. adLoading is cleared first, so the new banner counts as ready only
     * after its own onAdLoaded.
     */
    public void loadAd(final Context context) {
        try {

            adLoading = false;

            adView = new AdView(context);
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                    .addTestDevice(AdRequestConfig.TEST_DEVICE_ID_1)
                    .addTestDevice(AdRequestConfig.TEST_DEVICE_ID_2)
                    .addTestDevice(AdRequestConfig.TEST_DEVICE_ID_3).build();
            adView.loadAd(adRequest);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);

                    try {
                        adLoading = false;

                        try {
                            if (adView != null) {
                                adView.destroy();
                            }
                            AppUtils.savePreference(context, "reload_ad_view", true);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }

                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The banner is ready to be shown
                    adLoading = true;


                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }
            });

        } catch (Exception e) {
            Logger.logException(e);
        }


    }

    /**
     * Asks the media scanner to index one file. When the scan yields a content uri, it also
     * broadcasts MEDIA_MOUNTED with that uri. A null file throws at getAbsolutePath, and the error
     * is only logged.
     */
    public void refreshGallery(File file) {
        try {

            String[] paths = new String[]{file.getAbsolutePath()};

            MediaScannerConnection.scanFile(this.getApplicationContext(), paths, null, new MediaScannerConnection.OnScanCompletedListener() {

                public void onScanCompleted(String path, Uri uri) {
                    Logger.log(tag, "Gallery Refreshed Successfully");

                    try {
                        if (path != null) {
                            Logger.log(tag, "Gallery Refreshed path:" + path);
                        }

                        if (uri != null) {
                            Logger.log(tag, "Gallery Refreshed uri:" + uri);
                            getApplicationContext().sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", uri));
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });


        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Returns the shared banner ready to be added to a new layout. An existing banner is removed
     * from its parent first, because a View can have only one parent and addView would throw. With
     * no banner, loadAd creates one for context, and it is returned while its request is still
     * pending.
     */
    public AdView getAdView(Context context) {




        if (adView != null) {
            Logger.log(tag, "getAdView:!null");
            try {
                ViewParent viewParent = adView.getParent();
                if (viewParent != null) {
                    ((ViewGroup) viewParent).removeView(adView);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            Logger.log(tag, "getAdView:null");
            loadAd(context);
        }
        return adView;
    }

    /**
     * Same scan as refreshGallery, but the result is only logged and no broadcast is sent.
     */
    public void notifyGallery(File file) {
        try {

            String[] paths = new String[]{file.getAbsolutePath()};

            MediaScannerConnection.scanFile(this.getApplicationContext(), paths, null, new MediaScannerConnection.OnScanCompletedListener() {

                public void onScanCompleted(String path, Uri uri) {
                    Logger.log(tag, "Gallery Refreshed Successfully");

                    try {
                        if (uri != null) {
                            Logger.log(tag, "Gallery Refreshed uri:" + uri);

                        }

                        if (path != null) {
                            Logger.log(tag, "Gallery Refreshed path:" + path);


                        }

                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                }
            });


        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Also true after a failed load, since onAdFailedToLoad leaves the field set.
     */
    public boolean hasAdView() {
        return adView != null;
    }

    /**
     * Detaches the banner, then calls destroy() and drops it, so hasAdView() turns false and the
     * next getAdView() builds a new one. Resetting adLoading makes pauseAd and resumeAd do nothing
     * until a new banner reports ready.
     */
    public void destroyAd(Context context) {
        try {

            Logger.log(tag, "call:addDestory");


            if (adView != null) {
                try {
                    ViewParent viewParent = adView.getParent();

                    if (viewParent != null) {
                        ((ViewGroup) viewParent).removeView(adView);
                    }

                } catch (Exception e) {
                    Logger.logException(e);
                }
                // destroy still runs if detaching threw, because the inner catch swallows that
                // error.
                adView.destroy();
            }
            adView = null;
            adLoading = false;

        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * True when the banner has reported ready or adView.isLoading() is true; always false when there
     * is no banner. isAdLoading() reads only the flag.
     */
    public boolean isAdBeingLoaded() {

        boolean result = true;


        if (adView != null && adLoading) {
            Logger.log(tag, "isAdloading:true");
        } else if (adView != null && adView.isLoading()) {
            Logger.log(tag, "isAdloading:true");
        } else {
            result = false;
            Logger.log(tag, "isAdloading:false");
        }
        return result;
    }

    /**
     * True only after onAdLoaded on the current banner; false while a request is still pending.
     */
    public boolean isAdLoading() {
        return adLoading;
    }


    /**
     * resumeAd and pauseAd forward the host screen's lifecycle to the banner; both are skipped
     * until it has loaded.
     */
    public void resumeAd() {
        if (adView != null && adLoading) {
            adView.resume();
        }

    }

    public void pauseAd() {
        if (adView != null && adLoading) {
            adView.pause();
        }

    }

    /**
     * Startup order: AppUtils is initialized, the user agent is stored, and then the image loader
     * and the shared toast are set up.
     */
    @Override
    public void onCreate() {
        super.onCreate();


        AppUtils.initialize(true, this.getApplicationContext());


        try {
            int pVersionCode = getApplicationContext().getPackageManager()
                    .getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode;
            String pVersionName = getApplicationContext().getPackageManager()
                    .getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;

            // For versionCode 12 and versionName 1.2 the suffix is (12;1.2), appended straight
            // after the http.agent value with no space; if that property is unset the result
            // starts with null.
            String userAgent = "(" + pVersionCode + ";"+ pVersionName + ")";
            String newUserAgent = System.getProperty("http.agent") + userAgent;
            AppUtils.savePreference(getApplicationContext(), "User_Agent", newUserAgent);
            // The stored value is read back only to be logged.
            String userAgentStored = AppUtils.getConfig(getApplicationContext(), "User_Agent", "");
            String jsUserAgent = "http.agent:" + userAgentStored;

            Logger.log("onCreate", jsUserAgent);

        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
        }
        initImageLoader();
        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

    }


}
