/*
 * Share screen for a finished image. It reads the path from the image_uri extra, previews it with
 * Glide, and sends it through share buttons, each handing AdRequestConfig one fixed package name,
 * plus a generic share. A target button is visible only when its package is installed. When ads
 * are enabled it sets up the base activity's banner and interstitial, plus its own banner, which
 * onDestroy releases. The generic share shows a progress view that onActivityResult hides.
 */
package com.Norrilor.Estear.Photo.Editor.app.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.Norrilor.Estear.Photo.Editor.app.R;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.AdRequestConfig;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class SharePhoto extends AdBaseActivity
{

    /**
     * Path or uri string from the image_uri extra; null when the activity was started without it.
     */
    private String imagePath;
    ImageView imgBack, imgHome,imgShare;
    /**
     * This activity's own banner, created by loadShareBanner and destroyed in onDestroy; null when
     * ads are disabled.
     */
    private AdView adView;

    /**
     * The listener is attached before loadAd is called, and every callback only logs. The
     * layout must hold a LinearLayout with id banner_container; otherwise the lookup or the cast
     * fails.
     */
    public void loadShareBanner() {
        // BANNER_HEIGHT_50 gives a fixed 50dp height; the activity serves as the context.
        adView = new AdView(this, "", AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                Logger.log(logTag, "Ad loaded!");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Logger.log(logTag, "Error: " + adError.getErrorMessage());
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Logger.log(logTag, "Impression logged!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                Logger.log(logTag, "Ad clicked!");
            }
        });
        adView.loadAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_photo);

        // Without the extra, finish is requested, but it takes effect only after onCreate returns,
        // so the setup below still runs with imagePath null.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_uri")) {
            imagePath = getIntent().getExtras().getString("image_uri");
        } else {
            finish();
        }

        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imgHome = (ImageView) findViewById(R.id.imgHome);
        imgHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home restarts from SplashActivity: NEW_TASK with CLEAR_TASK removes every
                // activity in the current task, so Back cannot return here.
                Intent intent = new Intent(SharePhoto.this, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
        imgShare=(ImageView)findViewById(R.id.img_share);
        // Glide loads the preview asynchronously from the same string that is later passed to the
        // share calls.
        Glide.with(getContext()).load(imagePath).into(imgShare);

        // The banners and interstitial depend on shouldShowAds.
        if (AppUtils.isAdEnabled(getContext())) {
            // Order: the base banner goes into adLayout, then the interstitial, then this
            // activity's own banner into banner_container.
            initAdView(R.id.adLayout);
            maybeShowInterstitial();
            loadShareBanner();
        }
        // Each target button passes the image, the app name and one fixed package, so the share
        // goes straight to that app; any exception is only logged.
        final ImageView shareFacebook = (ImageView) findViewById(R.id.share_facebook);
        shareFacebook.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    AdRequestConfig.shareImageWithApp(getContext(), imagePath, getString(R.string.app_name), "com.facebook.katana");

                }

                catch (Exception e)
                {
                    Logger.logException(e);
                }
            }
        });

        final ImageView shareWhatsapp = (ImageView) findViewById(R.id.share_whatup);
        shareWhatsapp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    AdRequestConfig.shareImageWithApp(getContext(), imagePath, getString(R.string.app_name), "com.whatsapp");
                }

                catch (Exception e)
                {
                    Logger.logException(e);
                }
            }
        });

        ImageView shareInstagram = (ImageView) findViewById(R.id.share_instagram);
        shareInstagram.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try {
                    AdRequestConfig.shareImageWithApp(getContext(), imagePath, getString(R.string.app_name), "com.instagram.android");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });

        ImageView shareGplus = (ImageView) findViewById(R.id.share_gplus);
        shareGplus.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    AdRequestConfig.shareImageWithApp(getContext(), imagePath, getString(R.string.app_name), "com.google.android.apps.plus");
                } catch (Exception e)
                {
                    Logger.logException(e);
                }
            }
        });

        ImageView shareTwitter = (ImageView) findViewById(R.id.share_twitter);
        shareTwitter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    AdRequestConfig.shareImageWithApp(getContext(), imagePath, getString(R.string.app_name), "com.twitter.android");
                }

                catch (Exception e)
                {
                    Logger.logException(e);
                }
            }
        });

        ImageView shareOther = (ImageView) findViewById(R.id.share_other);
        shareOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The progress view is shown before the share starts and hidden again in
                // onActivityResult; unlike the target buttons, exceptions here are not caught.
                toggleProgressBarView(true);
                AdRequestConfig.shareImage(getContext(), imagePath, getString(R.string.app_name));


            }
        });

        // Only offer share targets whose apps are installed
        if (AppUtils.isAppInstalled(getContext(), "com.facebook.katana")) {
            shareFacebook.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so a hidden button gives up its space in the layout.
            shareFacebook.setVisibility(View.GONE);
        }
        if (AppUtils.isAppInstalled(getContext(), "com.whatsapp")) {
            shareWhatsapp.setVisibility(View.VISIBLE);
        } else {
            shareWhatsapp.setVisibility(View.GONE);
        }
        if (AppUtils.isAppInstalled(getContext(), "com.instagram.android")) {
            shareInstagram.setVisibility(View.VISIBLE);
        } else {
            shareInstagram.setVisibility(View.GONE);
        }
        if (AppUtils.isAppInstalled(getContext(), "com.google.android.apps.plus")) {
            shareGplus.setVisibility(View.VISIBLE);
        } else {
            shareGplus.setVisibility(View.GONE);
        }
        if (AppUtils.isAppInstalled(getContext(), "com.twitter.android")) {
            shareTwitter.setVisibility(View.VISIBLE);
        } else {
            shareTwitter.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hides the progress view that share_other shows, once the share comes back.
        toggleProgressBarView(false);
    }

    @Override
    protected void onDestroy() {
        // Null when ads were disabled, since loadShareBanner then never ran; it is released before
        // super.onDestroy.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

}
