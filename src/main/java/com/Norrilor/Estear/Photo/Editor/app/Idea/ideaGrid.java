/*
 * Shows a six-cell grid of remote images that pages forward and backward through a numbered
 * series, and opens a tapped image in IdeaWall. onCreate reads the "url_path" extra, sets the page
 * limit for known categories, builds the shared URL prefix and loads positions 1..6. onClick moves
 * all six positions by one page, wrapping at either end, and calls loadImages, which starts a
 * Glide request per cell and counts calls so that every fourth one also loads an interstitial ad.
 * The six positions, the prefix and the ad counter are activity state shared by these methods.
 */
package com.Norrilor.Estear.Photo.Editor.app.Idea;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Norrilor.Estear.Photo.Editor.app.Activity.AdBaseActivity;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.Norrilor.Estear.Photo.Editor.app.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Every cell and both paging frames use this activity as their listener, so onClick dispatches on
 * the clicked view's id.
 */
public class ideaGrid extends AdBaseActivity implements View.OnClickListener{

    /**
     * The six positions always form one page of consecutive numbers, imagePos1 lowest; adCounter
     * counts loadImages calls and never resets while the activity lives.
     */
    int imagePos1,imagePos2,imagePos3,imagePos4,imagePos5,imagePos6,adCounter;
    int maxIndex=90;    //FOR Love =90,hindi=60,hug=144,english=144;
    /**
     * pageStep equals the number of cells, so a page turn moves every position past the current
     * page; paging stays aligned to pages starting at 1 because each maxIndex chosen in onCreate
     * (60, 90, 144) is a multiple of 6.
     */
    int startIndex=1,pageStep=6;
    /**
     * After onCreate this holds the full prefix ending in "/1%20(", so prefix + position + ").jpg"
     * names one image, and the same prefix is passed on to IdeaWall.
     */
    String imageUrlPrefix;
    ImageView imageView01,imageView02,imageView03,imageView04,imageView05,imageView06;
    ProgressBar mainProgressBar,progressBar1,progressBar2,progressBar3,progressBar4,progressBar5,progressBar6;
    private TextView noMediaText;
    //FOR INTERSTITIAL
    public InterstitialAd facebookInterstitialAd;
    //for customview
    FrameLayout previousFrame,nextFrame,frameImage01,frameImage02,frameImage03,frameImage04,frameImage05,frameImage06;

    /**
     * The parameters shadow the fields of the same names; every caller passes the fields, so the
     * loaded page matches the stored positions.
     */
    private void loadImages(int imagePos1,int imagePos2,int imagePos3,int imagePos4,int imagePos5,int imagePos6){
        // The initial load in onCreate counts too: calls 1, 2 and 3 show no ad and call 4, the
        // third page turn, triggers showInterstitialAd; then every fourth call after that.
        adCounter++;
        if(adCounter%4==0){
            showInterstitialAd();
        }
        // All six spinners are shown before any request starts; each is hidden by its own listener
        // when that cell finishes.
        progressBar1.setVisibility(View.VISIBLE);
        progressBar2.setVisibility(View.VISIBLE);
        progressBar3.setVisibility(View.VISIBLE);
        progressBar4.setVisibility(View.VISIBLE);
        progressBar5.setVisibility(View.VISIBLE);
        progressBar6.setVisibility(View.VISIBLE);
        //LOAD ACTUAL IMAGES
        Glide.with(getApplicationContext()).load(imageUrlPrefix+imagePos1+").jpg").fitCenter().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                progressBar1.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                progressBar1.setVisibility(View.GONE);
                return false;
            }
        }).into(imageView01);

        Glide.with(getApplicationContext()).load(imageUrlPrefix+imagePos2+").jpg").fitCenter().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                progressBar2.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                progressBar2.setVisibility(View.GONE);
                return false;
            }
        }).into(imageView02);


        Glide.with(getApplicationContext()).load(imageUrlPrefix+imagePos3+").jpg").fitCenter().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                progressBar3.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                progressBar3.setVisibility(View.GONE);
                return false;
            }
        }).into(imageView03);

        Glide.with(getApplicationContext()).load(imageUrlPrefix+imagePos4+").jpg").fitCenter().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                progressBar4.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                progressBar4.setVisibility(View.GONE);
                return false;
            }
        }).into(imageView04);

        Glide.with(getApplicationContext()).load(imageUrlPrefix+imagePos5+").jpg").fitCenter().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                progressBar5.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                progressBar5.setVisibility(View.GONE);
                return false;
            }
        }).into(imageView05);

        Glide.with(getApplicationContext()).load(imageUrlPrefix+imagePos6+").jpg").fitCenter().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                progressBar6.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                progressBar6.setVisibility(View.GONE);
                return false;
            }
        }).into(imageView06);
    }



    @Override
    public void onBackPressed() {
        // The default back handling closes the activity; clearing Glide's memory cache then frees
        // the bitmaps decoded for this grid.
        super.onBackPressed();
        Glide.get(getApplicationContext()).clearMemory();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //BUTTONS
            case R.id.frm_next:
                // The test uses the last cell: with maxIndex 90, page 79..84 has 84 < 90 and
                // advances to 85..90, while page 85..90 fails the test and wraps.
                if (imagePos6 < maxIndex){
                    imagePos1=imagePos1+pageStep;
                    imagePos2=imagePos2+pageStep;
                    imagePos3=imagePos3+pageStep;
                    imagePos4=imagePos4+pageStep;
                    imagePos5=imagePos5+pageStep;
                    imagePos6=imagePos6+pageStep;
                    loadImages(imagePos1,imagePos2,imagePos3,imagePos4,imagePos5,imagePos6);
                }else{
                    // Past the last page the positions wrap to the first page, 1..6, and that
                    // page is loaded.
                    imagePos1=startIndex;
                    imagePos2=startIndex+1;
                    imagePos3=startIndex+2;
                    imagePos4=startIndex+3;
                    imagePos5=startIndex+4;
                    imagePos6=startIndex+5;
                    loadImages(imagePos1,imagePos2,imagePos3,imagePos4,imagePos5,imagePos6);
                }
                break;
            case R.id.frm_previous:
                // Logs the first position before the move; the two branches below log it again
                // after the move.
                Logger.log(logTag,"im1ooo-->"+imagePos1);
                // Stepping back from the first page, 1..6, wraps to the last page, 85..90 for
                // maxIndex 90, and that page is loaded. Any other page steps back by pageStep
                // and is loaded.
                if (imagePos1 <= startIndex){
                    imagePos1=maxIndex-5;
                    imagePos2=maxIndex-4;
                    imagePos3=maxIndex-3;
                    imagePos4=maxIndex-2;
                    imagePos5=maxIndex-1;
                    imagePos6=maxIndex;
                    loadImages(imagePos1,imagePos2,imagePos3,imagePos4,imagePos5,imagePos6);
                    Logger.log(logTag,"im1IN-->"+imagePos1);
                }else {
                    // Example: page 7..12 steps back to 1..6; only when imagePos1 is already 1
                    // does the wrap branch run.
                    imagePos1=imagePos1-pageStep;
                    imagePos2=imagePos2-pageStep;
                    imagePos3=imagePos3-pageStep;
                    imagePos4=imagePos4-pageStep;
                    imagePos5=imagePos5-pageStep;
                    imagePos6=imagePos6-pageStep;
                    loadImages(imagePos1,imagePos2,imagePos3,imagePos4,imagePos5,imagePos6);
                    Logger.log(logTag,"im1OUT-->"+imagePos1);
                }

                break;
            //IMAGES
            case R.id.frmImage01:
                // Each cell starts IdeaWall with its own current position and the full URL prefix,
                // so IdeaWall can build the same image name; the grid itself stays on the back
                // stack.
                Intent firstWall = new Intent(getBaseContext(), IdeaWall.class);
                firstWall.putExtra("imgposition", imagePos1);
                firstWall.putExtra("imgurl_name", imageUrlPrefix);
                startActivity(firstWall);
                break;
            case R.id.frmImage02:
                Intent secondWall = new Intent(getBaseContext(), IdeaWall.class);
                secondWall.putExtra("imgposition", imagePos2);
                secondWall.putExtra("imgurl_name", imageUrlPrefix);
                startActivity(secondWall);
                break;
            case R.id.frmImage03:
                Intent thirdWall = new Intent(getBaseContext(), IdeaWall.class);
                thirdWall.putExtra("imgposition", imagePos3);
                thirdWall.putExtra("imgurl_name", imageUrlPrefix);
                startActivity(thirdWall);
                break;
            case R.id.frmImage04:
                Intent fourthWall = new Intent(getBaseContext(), IdeaWall.class);
                fourthWall.putExtra("imgposition", imagePos4);
                fourthWall.putExtra("imgurl_name", imageUrlPrefix);
                startActivity(fourthWall);
                break;
            case R.id.frmImage05:
                Intent fiveWall = new Intent(getBaseContext(), IdeaWall.class);
                fiveWall.putExtra("imgposition", imagePos5);
                fiveWall.putExtra("imgurl_name", imageUrlPrefix);
                startActivity(fiveWall);
                break;
            case R.id.frmImage06:
                Intent sixWall = new Intent(getBaseContext(), IdeaWall.class);
                sixWall.putExtra("imgposition", imagePos6);
                sixWall.putExtra("imgurl_name", imageUrlPrefix);
                startActivity(sixWall);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they would find no views.
        setContentView(R.layout.idea_grid);
        // The category comes only from the "url_path" extra; without it the activity is finished.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("url_path")) {
            imageUrlPrefix = getIntent().getExtras().getString("url_path");
            //FOR Love =90,hindi=60,hug=144,english=144;
            if (imageUrlPrefix.equals("English")) {
                maxIndex = 144;
            }
            else if (imageUrlPrefix.equals("Hindi")) {
                maxIndex = 60;
            }
            else if (imageUrlPrefix.equals("hug")) {
                maxIndex = 144;
            }
            else if (imageUrlPrefix.equals("love")) {
                maxIndex = 90;
            }
            // The base address is read from the "ideas_url" config key with a built-in fallback;
            // for category "love" the prefix becomes base + "love/1%20(", and position 1 then
            // loads base + "love/1%20(1).jpg".
            imageUrlPrefix=AppUtils.getConfig(getContext(), "ideas_url", "http://media.example/idea/")+imageUrlPrefix+"/1%20(";
        } else {
            finish();
        }

        // Positions start at the first page, matching startIndex 1, before any load or click can
        // read them.
        imagePos1=1;imagePos2=2;imagePos3=3;imagePos4=4;imagePos5=5;imagePos6=6;
        noMediaText = (TextView) findViewById(R.id.imgNoMedia);

        //FOR CUSTOMIZE VIEW
        nextFrame=(FrameLayout)findViewById(R.id.frm_next);
        previousFrame=(FrameLayout)findViewById(R.id.frm_previous);
        frameImage01=(FrameLayout)findViewById(R.id.frmImage01);
        frameImage02=(FrameLayout)findViewById(R.id.frmImage02);
        frameImage03=(FrameLayout)findViewById(R.id.frmImage03);
        frameImage04=(FrameLayout)findViewById(R.id.frmImage04);
        frameImage05=(FrameLayout)findViewById(R.id.frmImage05);
        frameImage06=(FrameLayout)findViewById(R.id.frmImage06);

        mainProgressBar=(ProgressBar)findViewById(R.id.progressBar00);
        progressBar1=(ProgressBar)findViewById(R.id.progressBar01);
        progressBar2=(ProgressBar)findViewById(R.id.progressBar02);
        progressBar3=(ProgressBar)findViewById(R.id.progressBar03);
        progressBar4=(ProgressBar)findViewById(R.id.progressBar04);
        progressBar5=(ProgressBar)findViewById(R.id.progressBar05);
        progressBar6=(ProgressBar)findViewById(R.id.progressBar06);

        imageView01=(ImageView)findViewById(R.id.image01);
        imageView02=(ImageView)findViewById(R.id.image02);
        imageView03=(ImageView)findViewById(R.id.image03);
        imageView04=(ImageView)findViewById(R.id.image04);
        imageView05=(ImageView)findViewById(R.id.image05);
        imageView06=(ImageView)findViewById(R.id.image06);

        //LISTENERS
        nextFrame.setOnClickListener(this);
        previousFrame.setOnClickListener(this);
        frameImage01.setOnClickListener(this);
        frameImage02.setOnClickListener(this);
        frameImage03.setOnClickListener(this);
        frameImage04.setOnClickListener(this);
        frameImage05.setOnClickListener(this);
        frameImage06.setOnClickListener(this);

        // With no network no page is requested and a dialog is shown instead; the positions stay
        // at 1..6, so a later Next or Previous tap still pages from there.
        if(AppUtils.isNetworkAvailable(getContext())) {
            loadImages(imagePos1,imagePos2,imagePos3,imagePos4,imagePos5,imagePos6);
        }else {
            permissionDialogHelper.showDialog(getContext(), getString(R.string.connection_title), getString(R.string.connection_not_available));
        }

        // The main spinner is hidden right after the cell requests start; from then on each cell
        // shows its own spinner.
        mainProgressBar.setVisibility(View.GONE);
        // Network is checked again here, so the banner and interstitial setup from AdBaseActivity
        // runs only when a connection is present.
        if(AppUtils.isNetworkAvailable(getContext())) {
            initAdView(R.id.adLayout);
            maybeShowInterstitial();
        }
    }

    @Override
    public void showInterstitialAd() {
        // A new instance is created on every call; the previous one is destroyed first.
        if (facebookInterstitialAd != null) {
            facebookInterstitialAd.destroy();
        }
        facebookInterstitialAd = new InterstitialAd(this, "");
        // The ad is shown as soon as it finishes loading; the other callbacks are empty, so a load
        // error simply shows nothing and the grid carries on.
        facebookInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                facebookInterstitialAd.show();
            }
            @Override
            public void onError(Ad ad, AdError error) {
            }
            @Override
            public void onAdClicked(Ad ad) {
            }
            @Override
            public void onLoggingImpression(Ad ad) {
            }
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }
            @Override
            public void onInterstitialDismissed(Ad ad) {
            }
        });
        // Loading is asynchronous; this method returns at once and the show happens later in
        // onAdLoaded.
        facebookInterstitialAd.loadAd();
    }

    @Override
    protected void onDestroy() {
        // The current ad instance is destroyed with the activity, before the superclass teardown
        // runs.
        if (facebookInterstitialAd != null) {
            facebookInterstitialAd.destroy();
        }
        super.onDestroy();
    }
}
