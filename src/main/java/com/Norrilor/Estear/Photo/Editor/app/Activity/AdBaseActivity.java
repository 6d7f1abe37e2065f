/*
 * Gives subclasses a banner in a LinearLayout container plus interstitial ads, with their
 * lifecycle and storage-permission helpers. initAdView finds the container and, when ads are
 * allowed, posts a delayed load that runs refreshAd. refreshAd then either picks a Google or
 * Facebook banner through loadBannerAd, or polls AdUtils every 1500 ms and shows a view built by
 * AdUtils. The two banner loaders share retryPending and adLoaded, so a failed load on one network
 * can switch to the other once, and rotateAd reads adLoaded before hiding the banner for a while.
 * Interstitials come from two paths: the static preloadedInterstitial used by startActivityWithAd,
 * and the per-activity interstitialAd used by showInterstitial with a progress dialog.
 */
package com.Norrilor.Estear.Photo.Editor.app.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.Norrilor.Estear.Photo.Editor.app.R;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.AdRequestConfig;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.AdUtils;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.dialog.MessageHelper;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.progressview.ProgressBarView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Subclasses should call initAdView with the id of a LinearLayout in their layout. The Google and
 * Facebook loaders fall back to R.id.adLayout only while adLayout is still null.
 */
public class AdBaseActivity extends AppCompatActivity {
    /**
     * Static, so one preloaded interstitial is shared by every instance of every subclass and
     * outlives the activity that built it; preloadGoogleInterstitialAd replaces it and
     * startActivityWithAd reads it.
     */
    private static InterstitialAd preloadedInterstitial;
    public String logTag = "LocalBaseActivity";
    public MessageHelper permissionDialogHelper = new MessageHelper();
    public Handler handler = new Handler();
    private AdView googleBannerView;
    private com.facebook.ads.AdView facebookBannerView;
    /**
     * On failure the Google banner is destroyed, and if retryPending is set it is cleared and the
     * Facebook loader runs with isRetry false. For example, loadGoogleBannerAd(true) fails,
     * loadFacebookBannerAd(false) runs and leaves retryPending false, so a second failure stops
     * the chain.
     */
    private AdListener googleAdListener = new AdListener() {
        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            try {
                // Leaving adLoaded false makes loadBannerAd try again on the next refresh, because
                // it only reloads when no banner is loaded.
                adLoaded = false;
                if (googleBannerView != null) {
                    googleBannerView.destroy();
                    googleBannerView = null;
                }
                Logger.log("LocalBaseActivity", "isRetry: " + retryPending);

                if (retryPending) {
                    // Cleared before the switch; the other loader then sets retryPending from its
                    // own argument, which is false here.
                    retryPending = false;

                    loadFacebookBannerAd(false);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            try {
                adLoaded = true;
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };
    /**
     * Mirrors googleAdListener: a load sets adLoaded, and an error destroys the Facebook view and,
     * at most once, falls back to the Google loader.
     */
    com.facebook.ads.AdListener facebookAdListener = new com.facebook.ads.AdListener() {
        @Override
        public void onAdLoaded(com.facebook.ads.Ad ad) {
            try {

                adLoaded = true;
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
            try {

                adLoaded = false;
                if (facebookBannerView != null) {
                    facebookBannerView.destroy();
                    facebookBannerView = null;
                }
                if (retryPending) {
                    retryPending = false;

                    loadGoogleBannerAd(false);
                }

            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onAdClicked(com.facebook.ads.Ad ad) {

        }

        @Override
        public void onLoggingImpression(com.facebook.ads.Ad ad) {

        }
    };
    protected InterstitialAd interstitialAd;
    /**
     * Posted by initAdView 1500 ms later; the network is checked again because it may have changed
     * during the delay.
     */
    protected Runnable delayedLoadAdRunnable = new Runnable() {
        @Override
        public void run() {
            if (AppUtils.isNetworkAvailable(getContext())) {
                refreshAd();
            }
        }
    };
    /**
     * Reposted by refreshAd every 1500 ms for as long as AdUtils.shouldShowAd returns false, so it
     * acts as a polling loop until an ad is ready.
     */
    protected Runnable refreshAdRunnable = new Runnable() {
        @Override
        public void run() {
            refreshAd();
        }
    };
    /**
     * Set true by either banner listener on load, and also by refreshAd when the AdUtils view is
     * shown; rotateAd does nothing while it is false.
     */
    protected boolean adLoaded = false;
    /**
     * Phase flag for rotateAdRunnable: false means the next run hides the banner, true means the
     * next run shows it again.
     */
    protected boolean rotateVisible = true;
    /**
     * Copied from the "rotate_data" config by initAdView and rotateAd; when true, rotation only
     * ever makes the banner visible.
     */
    protected boolean rotateData = false;
    /**
     * With rotateData false, a run that sees rotateVisible false hides the layout, flips the flag
     * and reposts itself for 3000 ms. The next run sees true, shows the layout, flips back and
     * stops. So after rotateAd, the banner is hidden for about 3 s and then returns.
     */
    protected Runnable rotateAdRunnable = new Runnable() {
        @Override
        public void run() {
            if (rotateData) {

                rotateVisible = false;
                if (adLayout != null && adLayout.getVisibility() == View.GONE) {
                    adLayout.setVisibility(View.VISIBLE);
                }
            } else {

                if (!rotateVisible) {
                    rotateVisible = true;
                    if (adLayout != null && adLayout.getVisibility() == View.VISIBLE) {
                        adLayout.setVisibility(View.GONE);
                    }
                    handler.postDelayed(rotateAdRunnable, 3000);
                } else {
                    rotateVisible = false;
                    if (adLayout != null && adLayout.getVisibility() == View.GONE) {
                        adLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };
    protected LinearLayout adLayout;
    ProgressBarView progressBarView;
    private ProgressDialog progressDialog;
    /**
     * Set by each banner loader from its isRetry argument and read by the failure callbacks to
     * decide whether to try the other network.
     */
    private boolean retryPending = false;

    /**
     * isRetry picks the fixed BANNER size over SMART_BANNER and arms one fallback to Facebook on
     * failure. Software layering here applies only when SDK_INT equals LOLLIPOP exactly or the
     * model name contains "nexus".
     */
    private void loadGoogleBannerAd(boolean isRetry) {

        Logger.log(logTag, "loadGoogleBannerAdd Call");
        adLoaded = false;
        retryPending = isRetry;
        if (adLayout == null) {
            adLayout = (LinearLayout) findViewById(R.id.adLayout);
            try {
                boolean hardwareAcc = false;
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP) {
                    hardwareAcc = true;
                }
                if (hardwareAcc || isNexus) {
                    adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        // A new AdView is built on every call. The layout's old children are removed below before
        // it is added, so only the latest banner is shown.
        googleBannerView = new AdView(getContext());
        googleBannerView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        if (isRetry) {
            googleBannerView.setAdSize(AdSize.BANNER);
        } else {
            googleBannerView.setAdSize(AdSize.SMART_BANNER);
        }
        googleBannerView.setAdListener(googleAdListener);
        googleBannerView.loadAd(new AdRequest.Builder().build());


        // Loading has already started; if no container was found, the banner still loads but is
        // never attached.
        if (adLayout != null) {
            adLayout.removeAllViews();
            adLayout.addView(googleBannerView);
            if (adLayout.getVisibility() == View.GONE) {
                adLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * show only does anything when the "show_progress" config is true. The dialog is
     * non-cancelable when "rotate_data" is true. Dismissing sets the field to null, so the next
     * show builds a new dialog; a show while one exists reuses it.
     */
    private void toggleProgressDialog(boolean show) {
        try {
            if (show) {
                try {
                    if (AppUtils.getConfig(getContext(), "show_progress", false)) {

                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(AppUtils.getDialogContext(getContext()));
                            progressDialog.setMessage(getString(R.string.please_wait));
                            progressDialog.setTitle("");
                            progressDialog.setIndeterminate(true);
                            if (AppUtils.getConfig(getContext(), "rotate_data", false)) {
                                progressDialog.setCancelable(false);
                            } else {
                                progressDialog.setCancelable(true);
                            }


                        }
                        progressDialog.show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the static preloadedInterstitial on every call, dropping any earlier instance. Its
     * listener only logs, so showing and launching are handled by startActivityWithAd.
     */
    private void preloadGoogleInterstitialAd() {
        Logger.log(logTag, "preloadGoogleInterstitialAd  Call");


        preloadedInterstitial = new InterstitialAd(getContext());
        preloadedInterstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        preloadedInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {

                    Logger.log(logTag, "preloadGoogleInterstitialAd New onAdLoaded");

                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });

        Logger.log(logTag, "preloadGoogleInterstitialAd  New Request");
        preloadedInterstitial.loadAd(
                new AdRequest.Builder()
                        .addTestDevice(AdRequestConfig.TEST_DEVICE_ID_1)
                        .addTestDevice(AdRequestConfig.TEST_DEVICE_ID_2)
                        .addTestDevice(AdRequestConfig.TEST_DEVICE_ID_3)
                        .build());


    }

    /**
     * Launches intent with requestCode i, possibly after an interstitial. With "show_progress"
     * true it launches at once. Otherwise the preloaded ad is considered only when ads are
     * enabled, the user is not premium, ads are not blocked, the network is up and
     * "direct_position" is not 0. A null intent is never launched on any path.
     */
    public void startActivityWithAd(final Activity activity, final Intent intent, final int i) {
        try {
            if (AppUtils.getConfig(getContext(), "show_progress", false)) {
                if (intent != null) {
                    activity.startActivityForResult(intent, i);
                }
            } else {
                if (AppUtils.isAdEnabled(getContext())) {
                    if (!AppUtils.isPremium(getContext()) && !AppUtils.isAdBlocked(getContext()) && AppUtils.isNetworkAvailable(getContext())) {
                        // A "direct_position" of 0 hands interstitials to maybeShowInterstitial;
                        // any other value, with a default of 5, uses the preloaded ad here.
                        if (AppUtils.getConfig(getContext(), "direct_position", 5) != 0) {
                            // The counter is incremented on every qualifying launch, before
                            // readiness is checked, so isInterstitialReady sees the updated count.
                            AppUtils.incrementCounter(getContext());
                            if (AppUtils.isInterstitialReady(getContext())) {
                                // In this branch the launch waits for the ad's onAdClosed callback. That
                                // callback also preloads the next interstitial.
                                if (preloadedInterstitial != null && preloadedInterstitial.isLoaded()) {
                                    Logger.log(logTag, "interstitialAd Already Loaded");
                                    // The shown mark is recorded before show(), so the readiness
                                    // state changes even if the ad then fails to open.
                                    AppUtils.markInterstitialShown(getContext());
                                    preloadedInterstitial.show();

                                    preloadedInterstitial.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                            preloadGoogleInterstitialAd();
                                            if (intent != null) {
                                                activity.startActivityForResult(intent, i);
                                            }
                                        }
                                    });
                                } else if (intent != null) {
                                    // The interstitial is due but not loaded, so the launch is not
                                    // held back and no ad is shown this time.
                                    activity.startActivityForResult(intent, i);
                                }
                            } else {
                                // A new instance is built only when none exists or both isLoaded and
                                // isLoading report false. Otherwise the current one is kept.
                                if (preloadedInterstitial == null || (!preloadedInterstitial.isLoaded() && !preloadedInterstitial.isLoading())) {
                                    preloadGoogleInterstitialAd();
                                }

                                if (intent != null) {
                                    activity.startActivityForResult(intent, i);
                                }
                            }
                        } else {
                            if (intent != null) {
                                activity.startActivityForResult(intent, i);
                            }
                        }
                    } else {
                        if (intent != null) {
                            activity.startActivityForResult(intent, i);
                        }
                    }
                } else {
                    if (intent != null) {
                        activity.startActivityForResult(intent, i);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Follows the same steps as loadGoogleBannerAd: it resets adLoaded, arms retryPending from
     * isRetry, finds the container if needed and replaces its content. It builds a
     * BANNER_HEIGHT_50 view whose errors can fall back once to the Google loader.
     */
    public void loadFacebookBannerAd(boolean isRetry) {

        Logger.log(logTag, "loadFacebookBannerAdd Call");
        adLoaded = false;
        retryPending = isRetry;
        if (adLayout == null) {
            adLayout = (LinearLayout) findViewById(R.id.adLayout);
            try {
                boolean hardwareAcc = false;
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP) {
                    hardwareAcc = true;
                }
                if (hardwareAcc || isNexus) {
                    adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);


        Logger.log("LocalBaseActivity", "isRetry: " + isRetry);
        if (isRetry) {
            facebookBannerView = new com.facebook.ads.AdView(getContext(), "", isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_50 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        } else {
            facebookBannerView = new com.facebook.ads.AdView(getContext(), "", isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_50 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        }
        facebookBannerView.setAdListener(facebookAdListener);
        facebookBannerView.loadAd();

        if (adLayout != null) {
            adLayout.removeAllViews();
            adLayout.addView(facebookBannerView);
            if (adLayout.getVisibility() == View.GONE) {
                adLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only stores the flag; rotateAdRunnable reads it on its next run.
     */
    protected void setRotateData(boolean rotateData) {
        this.rotateData = rotateData;
    }

    /**
     * Reads "rotate_data" first, then finds the container once. A later call with another id keeps
     * the first layout. Here software layering applies on every SDK from LOLLIPOP up. Removing
     * before posting means repeated calls within 1500 ms give a single delayed load.
     */
    public void initAdView(int viewId) {
        setRotateData(AppUtils.getConfig(getContext(), "rotate_data", false));
        if (adLayout == null) {
            adLayout = (LinearLayout) findViewById(viewId);
            try {
                boolean hardwareAcc = false;
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    hardwareAcc = true;
                }
                if (hardwareAcc || isNexus) {
                    adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        try {
            if (AppUtils.isAdEnabled(getContext())) {

                if (!AppUtils.isPremium(getContext()) && !AppUtils.isAdBlocked(getContext()) && AppUtils.isNetworkAvailable(getContext())) {
                    handler.removeCallbacks(delayedLoadAdRunnable);
                    handler.postDelayed(delayedLoadAdRunnable, 1500);
                } else {
                    // When ads are not allowed, any pending work is cancelled and the container is
                    // emptied and hidden.
                    clearAds();
                }
            } else {
                clearAds();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Cancels all three scheduled runnables, and only touches the layout when "reload_ad_view" is
     * false. clearLayout true sets GONE so the space collapses; false sets INVISIBLE so the space
     * stays. Banner views are not destroyed here.
     */
    public void removeAdViews(boolean clearLayout) {
        try {
            handler.removeCallbacks(delayedLoadAdRunnable);
            handler.removeCallbacks(refreshAdRunnable);
            handler.removeCallbacks(rotateAdRunnable);
        } catch (Exception e) {
            Logger.logException(e);
        }

        try {
            if (!AppUtils.getConfig(getContext(), "reload_ad_view", false)) {
                if (adLayout != null) {
                    adLayout.removeAllViews();
                    if (clearLayout) {
                        if (adLayout.getVisibility() == View.VISIBLE) {
                            adLayout.setVisibility(View.GONE);
                        }
                    } else {
                        if (adLayout.getVisibility() == View.VISIBLE) {
                            adLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Tries in order: WRITE with a rationale, then READ with a rationale, then a one-time request
     * for both while "firstTimePermission" is still true, and finally permissionDialogHelper's
     * dialog. The flag is saved false before the combined request is made.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void requestStoragePermission(int requestCode) {
        boolean firstTimePermission = AppUtils.getConfig(getContext(), "firstTimePermission", true);

        if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            android.support.v4.app.ActivityCompat.requestPermissions(getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        } else if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            android.support.v4.app.ActivityCompat.requestPermissions(getContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
        } else if (firstTimePermission) {
            AppUtils.savePreference(getContext(), "firstTimePermission", false);
            android.support.v4.app.ActivityCompat.requestPermissions(getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
        } else {
            permissionDialogHelper.showPermissionDialog(getContext());
        }
    }

    /**
     * The ProgressBarView is created once and reused. Its color comes from "APP_COLOR_THEME",
     * default "#424242". If Color.parseColor throws on a bad string, the exception is caught
     * before show(), so the bar stays hidden.
     */
    public void toggleProgressBarView(boolean show) {
        try {
            if (show) {
                try {
                    if (progressBarView == null) {
                        progressBarView = new ProgressBarView(getContext());
                    }
                    String apcolor = AppUtils.getConfig(getContext(), "APP_COLOR_THEME", "#424242");
                    int color = Color.parseColor(apcolor);
                    progressBarView.setColor(color);

                    progressBarView.show();

                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else {
                try {
                    if (progressBarView != null) {
                        progressBarView.hide();
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Returns this activity as a FragmentActivity, used as the context for config reads, ads,
     * dialogs and permission calls.
     */
    public FragmentActivity getContext() {
        return AdBaseActivity.this;
    }

    /**
     * Does nothing without network or a container. With "reload_ad_view" true, a new banner is
     * requested only when there is no Google banner view or nothing is loaded, and always with
     * isRetry true so one fallback is armed.
     */
    protected void loadBannerAd() {

        if (AppUtils.isNetworkAvailable(getContext()) && adLayout != null) {
            try {
                if (AppUtils.getConfig(getContext(), "reload_ad_view", false)) {
                    if (googleBannerView == null || !adLoaded) {
                        // provider 1 loads the Google banner, 2 the Facebook banner
                        if (AppUtils.getAdProvider(getApplicationContext()) == 1) {
                            loadGoogleBannerAd(true);
                        } else if (AppUtils.getAdProvider(getApplicationContext()) == 2) {
                            loadFacebookBannerAd(true);
                        } else {
                            loadGoogleBannerAd(true);
                        }
                    }
                } else {
                    // Without "reload_ad_view", each call replaces the container's content with a
                    // fresh view from AdUtils.createAdView and forces it visible.
                    Logger.log(logTag, "AddUtils.getAdView Call");
                    adLayout.removeAllViews();
                    adLayout.setVisibility(View.VISIBLE);
                    adLayout.addView(AdUtils.createAdView(getContext()));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }


    }

    /**
     * Cancels any pending poll first so only one refresh chain runs. With "reload_ad_view" true it
     * goes straight to loadBannerAd. Otherwise it shows the AdUtils view when ready, or hides the
     * container, asks AdUtils for an ad and polls again in 1500 ms.
     */
    protected void refreshAd() {
        if (AppUtils.isNetworkAvailable(getContext())) {
            handler.removeCallbacks(refreshAdRunnable);
            if (AppUtils.getConfig(getContext(), "reload_ad_view", false)) {
                loadBannerAd();
            } else {
                if (AdUtils.shouldShowAd(getContext())) {
                    loadBannerAd();
                    // adLoaded is set here without any load callback, which lets rotateAd work for
                    // AdUtils-provided views.
                    adLoaded = true;
                    handler.removeCallbacks(rotateAdRunnable);
                    // Starts a rotation cycle 3000 ms after the banner is shown; any earlier
                    // pending run is removed first.
                    handler.postDelayed(rotateAdRunnable, 3000);
                } else {
                    adLoaded = false;
                    if (adLayout != null && adLayout.getVisibility() == View.VISIBLE) {
                        adLayout.setVisibility(View.GONE);
                    }
                    AdUtils.requestAd(getContext());
                    handler.postDelayed(refreshAdRunnable, 1500);
                }
            }


        }

    }

    /**
     * Callbacks are cancelled and the progress dialog dismissed before super.onDestroy, so no
     * delayed runnable touches this activity's views afterwards.
     */
    @Override
    protected void onDestroy() {
        try {
            handler.removeCallbacks(delayedLoadAdRunnable);
            handler.removeCallbacks(refreshAdRunnable);
            handler.removeCallbacks(rotateAdRunnable);
            toggleProgressDialog(false);


            // Both banner views are released and nulled; the static preloadedInterstitial is left
            // as is.
            if (googleBannerView != null) {
                googleBannerView.destroy();
                googleBannerView = null;
            }
            if (facebookBannerView != null) {
                facebookBannerView.destroy();
                facebookBannerView = null;
            }


        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
    }

    /**
     * AdUtils ads are paused only when rotation is enabled and an ad is showable; the Google
     * banner is paused whenever one exists. super.onPause runs last.
     */
    @Override
    protected void onPause() {
        try {
            if (AdUtils.isRotationEnabled(getContext()) && AdUtils.shouldShowAd(getContext())) {
                AdUtils.pauseAds(getContext());
            }


            if (googleBannerView != null) {
                googleBannerView.pause();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onPause();
    }

    /**
     * super.onResume runs first, then the same pair of resumes as in onPause, so pause and resume
     * stay symmetric.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            if (AdUtils.isRotationEnabled(getContext()) && AdUtils.shouldShowAd(getContext())) {
                AdUtils.resumeAds(getContext());
            }


            if (googleBannerView != null) {
                googleBannerView.resume();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Requires a container and a loaded banner. The rotate count rises on every such call, but
     * AppUtils.shouldRotate decides whether a cycle starts. Setting rotateVisible false and
     * posting now makes the first run hide the banner, as traced on rotateAdRunnable.
     */
    public void rotateAd() {
        try {
            Logger.log(logTag, "rotateAd Call");
            if (adLayout != null && adLoaded) {
                Logger.log(logTag, "rotateAd Call with add loaded");

                AppUtils.incrementRotateCount(getContext());

                if (AppUtils.shouldRotate(getContext())) {
                    setRotateData(AppUtils.getConfig(getContext(), "rotate_data", false));
                    Logger.log(logTag, "canShowRotateAd Now");
                    rotateVisible = false;
                    handler.removeCallbacks(rotateAdRunnable);
                    handler.post(rotateAdRunnable);
                }

            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Cancels all scheduled runnables, then empties and hides the container. It stops AdUtils
     * rotation when active, resets adLoaded and destroys the Google banner. The inner try keeps a
     * failure there from skipping the outer cleanup's logging.
     */
    public void clearAds() {
        try {
            handler.removeCallbacks(delayedLoadAdRunnable);
            handler.removeCallbacks(refreshAdRunnable);
            handler.removeCallbacks(rotateAdRunnable);

            if (adLayout != null) {
                adLayout.removeAllViews();
                if (adLayout.getVisibility() == View.VISIBLE) {
                    adLayout.setVisibility(View.GONE);
                }
            }

            try {
                if (AdUtils.isRotationEnabled(getContext()) && AdUtils.shouldShowAd(getContext())) {
                    AdUtils.cancelRotation(getContext());
                }
                adLoaded = false;


                if (googleBannerView != null) {
                    googleBannerView.destroy();
                    googleBannerView = null;
                }
            } catch (Exception e) {
                Logger.logException(e);
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * With "show_progress" true it always goes to showInterstitial, which still applies its own
     * gating. Otherwise it shows only under the ad gates when "direct_position" is 0, the case
     * that startActivityWithAd skips.
     */
    public void maybeShowInterstitial() {
        if (AppUtils.getConfig(getContext(), "show_progress", false)) {
            showInterstitial();
        } else if (AppUtils.isAdEnabled(getContext()) && !AppUtils.isPremium(getContext()) && !AppUtils.isAdBlocked(getContext()) && AppUtils.isNetworkAvailable(getContext())) {
            if (AppUtils.getConfig(getContext(), "direct_position", 5) == 0) showInterstitial();
        }
    }

    /**
     * The complement of maybeShowInterstitial: it preloads for startActivityWithAd only when
     * "show_progress" is false and "direct_position" is not 0.
     */
    public void preloadInterstitialIfNeeded() {
        if (!AppUtils.getConfig(getContext(), "show_progress", false) && AppUtils.isAdEnabled(getContext()) && !AppUtils.isPremium(getContext()) && !AppUtils.isAdBlocked(getContext()) && AppUtils.isNetworkAvailable(getContext())) {
            if (AppUtils.getConfig(getContext(), "direct_position", 5) != 0) preloadGoogleInterstitialAd();
        }
    }

    /**
     * Records the request and resets the timer before asking AppUtils.shouldShowInterstitial, so
     * that decision sees the updated state.
     */
    public void showInterstitial() {

        try {
            if (AppUtils.isAdEnabled(getContext()) && !AppUtils.isPremium(getContext()) && !AppUtils.isAdBlocked(getContext()) && AppUtils.isNetworkAvailable(getContext())) {
                AppUtils.recordAdRequest(getContext());
                AppUtils.resetInterstitialTimer(getContext());
                if (AppUtils.shouldShowInterstitial(getContext())) {
                    showInterstitialAd();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    protected void showInterstitialAd() {
        try {
            loadAndShowInterstitial();

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Uses the per-activity interstitialAd, not the static preloaded one. A loaded ad is shown at
     * once. Otherwise a progress dialog is raised and a new ad is requested. Each of open, failure
     * and load dismisses the dialog, and load shows the ad.
     */
    protected void loadAndShowInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            Logger.log(logTag, "interstitialAd Loaded");
            interstitialAd.show();
        } else {
            Logger.log(logTag, "interstitialAd Load");

            toggleProgressDialog(true);
            interstitialAd = new InterstitialAd(AdBaseActivity.this);
            interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            interstitialAd.loadAd(
                    new AdRequest.Builder()
                            .addTestDevice(AdRequestConfig.TEST_DEVICE_ID_1)
                            .addTestDevice(AdRequestConfig.TEST_DEVICE_ID_2)
                            .addTestDevice(AdRequestConfig.TEST_DEVICE_ID_3)
                            .build());

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    try {

                        toggleProgressDialog(false);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    try {

                        toggleProgressDialog(false);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    try {
                        toggleProgressDialog(false);
                        // Checked again because show() is only valid on a loaded ad.
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });

        }
    }

    /**
     * Below Android M permissions are granted at install, so this returns true. From M on, both
     * WRITE and READ external storage must be granted.
     */
    public boolean hasStoragePermission() {
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
            } else if (android.support.v4.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
            }
        }
        return hasPermission;
    }
}
