/*
 * Runs the home screen, which picks a photo from the camera or gallery and passes its file path to
 * the Edit_photo screen; it also opens saved works and the idea grids, shows ads, and lists other
 * apps fetched over the network. onCreate binds and positions the views, starts the ad loads and
 * fetches the app list. Every storage-dependent action first calls hasStoragePermission; if
 * permission is missing, it requests it with a request code, and onRequestPermissionsResult uses
 * that code to resume the same action. Camera and gallery results arrive in onActivityResult, set
 * the shared imageFile, and editCapturedPhoto then passes its path on to openEditor.
 */
package com.Norrilor.Estear.Photo.Editor.app.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.AdUtils;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.BackPressHelper;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.PathUtils;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.StoreUtils;
import com.Norrilor.Estear.Photo.Editor.app.Idea.IdeaItem;
import com.Norrilor.Estear.Photo.Editor.app.Idea.ideaGrid;
import com.Norrilor.Estear.Photo.Editor.app.adapter.IdeaAdapter;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends AdBaseActivity implements View.OnClickListener {

    ImageView menuButton;
    ImageView startButton;

    ImageView whatsDpButton;
    ImageView savedPhotoButton;

    ImageView letsStartButton;
    ImageView ideasButton;
    ImageView savePhotoButton;
    ImageView moreAppButton;
    ImageView rateUsButton;
    ImageView menuLogo;

    /**
     * Filled by layoutViews from the default display and used only there to size and place the
     * buttons as percentages of the screen.
     */
    int screenWidth, screenHeight;

    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;

    private Activity activity;
    RecyclerView recyclerView;
    private ArrayList<IdeaItem> ideaList;
    /**
     * Set to true by openEditor just before the editor is launched; no other shown code reads or
     * clears it.
     */
    boolean editPending = false;
    ImageLoader imageLoader;
    private NativeAdsManager nativeAd;
    private NativeAdScrollView nativeAdView;
    /**
     * Shared by showInterstitialAd and the ideas branch of onClick; each of them destroys the
     * current instance before making a new one, and onDestroy destroys the last one.
     */
    public InterstitialAd facebookInterstitialAd;
    /**
     * Holds the photo to edit. openCamera sets it to the file the camera should write to; the
     * camera and gallery branches of onActivityResult may replace it; editCapturedPhoto reads its
     * absolute path.
     */
    File imageFile;
    private TextView advertisingText;

    /**
     * Posted by onActivityResult for request code 111; the interstitial is preloaded only if the
     * network is available when the task finally runs, not when it was posted.
     */
    Runnable delayedTask = new Runnable() {
        @Override
        public void run() {
            if (AppUtils.isNetworkAvailable(getContext())) {
                preloadInterstitialIfNeeded();
            }
        }
    };

    /**
     * Stores 1 if the launching intent carries notify_open and 0 otherwise, under the
     * notification_open preference.
     */
    private void handleNotificationExtra() {
        // If the intent has no extras at all, nothing is written, so the value saved on an earlier
        // launch stays in place.
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().hasExtra("notify_open")) {
                AppUtils.savePreference(getContext(), "notification_open", 1);
            } else {
                AppUtils.savePreference(getContext(), "notification_open", 0);
            }
        }
    }

    /**
     * Must run after setContentView and before layoutViews, because layoutViews reads every field
     * assigned here and would throw if any of them were still null.
     */
    private void bindViews() {
        menuButton = (ImageView) findViewById(com.Norrilor.Estear.Photo.Editor.app.R.id.imgMenu);
        menuButton.setOnClickListener(this);

        letsStartButton = (ImageView) findViewById(com.Norrilor.Estear.Photo.Editor.app.R.id.img_lets_start);
        letsStartButton.setOnClickListener(this);

        startButton = (ImageView) findViewById(com.Norrilor.Estear.Photo.Editor.app.R.id.imgStart);
        startButton.setOnClickListener(this);

        whatsDpButton = (ImageView) findViewById(com.Norrilor.Estear.Photo.Editor.app.R.id.imgWhatsDp);
        whatsDpButton.setOnClickListener(this);

        savedPhotoButton = (ImageView) findViewById(com.Norrilor.Estear.Photo.Editor.app.R.id.imgSavedPhoto);
        savedPhotoButton.setOnClickListener(this);

        ideasButton = (ImageView) findViewById(com.Norrilor.Estear.Photo.Editor.app.R.id.img_ideas);
        ideasButton.setOnClickListener(this);

        savePhotoButton = (ImageView) findViewById(com.Norrilor.Estear.Photo.Editor.app.R.id.img_save_photo);
        savePhotoButton.setOnClickListener(this);

        // These two views get no click listener here, so clicks on them never reach onClick.
        moreAppButton = (ImageView) findViewById(com.Norrilor.Estear.Photo.Editor.app.R.id.img_more_app);
        rateUsButton = (ImageView) findViewById(com.Norrilor.Estear.Photo.Editor.app.R.id.img_rate_us);

        menuLogo = (ImageView) findViewById(com.Norrilor.Estear.Photo.Editor.app.R.id.menu_logo);
    }

    /**
     * Sizes and positions the buttons as whole-number percentages of the screen; integer division
     * truncates, so with a 1080 x 1920 screen the logo becomes 216 x 384 and is placed at x = 324,
     * y = 324.
     */
    private void layoutViews() {

        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        // Both X and Y offsets in this method are computed from screenWidth, while heights are
        // computed from screenHeight.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((screenWidth * 20) / 100, (screenHeight * 20) / 100);
        menuLogo.setLayoutParams(lp);
        menuLogo.setX((screenWidth * 30) / 100);
        menuLogo.setY((screenWidth * 30) / 100);

        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams((screenWidth * 20) / 100, (screenHeight * 20) / 100);

        RelativeLayout.LayoutParams lpLetsStart = new RelativeLayout.LayoutParams((screenWidth * 10) / 100, (screenHeight * 7) / 100);

        RelativeLayout.LayoutParams lpSavePhoto = new RelativeLayout.LayoutParams((screenWidth * 12) / 100, (screenHeight * 6) / 100);

        RelativeLayout.LayoutParams lpRateUs = new RelativeLayout.LayoutParams((screenWidth * 12) / 100, (screenHeight * 8) / 100);

        RelativeLayout.LayoutParams lpMoreapp = new RelativeLayout.LayoutParams((screenWidth * 12) / 100, (screenHeight * 7) / 100);

        // letsStartButton and ideasButton get the same LayoutParams object, so both are 10% by 7%
        // of the screen (108 x 134 on a 1080 x 1920 screen, since 134.4 truncates).
        letsStartButton.setLayoutParams(lpLetsStart);
        ideasButton.setLayoutParams(lpLetsStart);
        savePhotoButton.setLayoutParams(lpSavePhoto);
        moreAppButton.setLayoutParams(lpMoreapp);
        rateUsButton.setLayoutParams(lpRateUs);

        rateUsButton.setX((screenWidth * 28) / 100);
        rateUsButton.setY((screenWidth * 107) / 100);

        savePhotoButton.setX((screenWidth * 18) / 100);
        savePhotoButton.setY((screenWidth * 78) / 100);

        ideasButton.setX((screenWidth * 71) / 100);
        ideasButton.setY((screenWidth * 77) / 100);

        letsStartButton.setX((screenWidth * 45) / 100);
        letsStartButton.setY((screenWidth * 57) / 100);

        moreAppButton.setX((screenWidth * 60) / 100);
        moreAppButton.setY((screenWidth * 108) / 100);


    }

    /**
     * Sends a plain-text share intent whose text is the store page address built from this package
     * name, shown through a chooser titled "Share via".
     */
    private void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(com.Norrilor.Estear.Photo.Editor.app.R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
        startActivity(Intent.createChooser(sendIntent, "Share via"));
    }

    /**
     * Opens the market details page for this package; if no app can handle the market scheme, the
     * ActivityNotFoundException is caught and a toast is shown instead.
     */
    private void launchMarket() {
        System.out.println("launchMarket........................." + getPackageName());
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only keeps a reference to the ImageLoader singleton; any exception from getInstance is
     * logged, and imageLoader then stays null.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Shows a full-screen, untitled, transparent-background dialog with four idea categories; each
     * one dismisses the dialog and opens ideaGrid with its own url_path value.
     */
    private void showIdeaDialog() {
        // custom dialog
        final Dialog dialog = new Dialog(AppUtils.getDialogContext(getContext()));
        // requestWindowFeature has to be called before setContentView, which happens further down.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {

            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // The views are inflated with no parent, and setContentView attaches them to the
            // dialog.
            final View IdeaView = getLayoutInflater().inflate(com.Norrilor.Estear.Photo.Editor.app.R.layout.dialog_idea, null);

            ImageView closeButton = (ImageView) IdeaView.findViewById(com.Norrilor.Estear.Photo.Editor.app.R.id.iv_close_dialog);

            LinearLayout inspirationLayout = (LinearLayout) IdeaView.findViewById(com.Norrilor.Estear.Photo.Editor.app.R.id.ll_love);
            LinearLayout expressionLayout = (LinearLayout) IdeaView.findViewById(com.Norrilor.Estear.Photo.Editor.app.R.id.ll_english);
            LinearLayout celebrationLayout = (LinearLayout) IdeaView.findViewById(com.Norrilor.Estear.Photo.Editor.app.R.id.ll_hug);
            LinearLayout snapsLayout = (LinearLayout) IdeaView.findViewById(com.Norrilor.Estear.Photo.Editor.app.R.id.ll_hindi);



            // The listeners are attached after show(); this works because clicks are delivered on
            // the same main thread, after this method returns.
            dialog.setContentView(IdeaView);
            dialog.show();
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The first two categories also start an AdMob interstitial through
            // loadInterstitialAd, which shows itself once loaded; the other two do not.
            inspirationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadInterstitialAd();
                    dialog.dismiss();
                    // Permission is checked again at tap time; if it is missing, the request uses
                    // ideasCode, so a later grant reopens the ideas dialog through
                    // requestIdeaDialog rather than the chosen grid.
                    if (!hasStoragePermission()) {
                        requestStoragePermission(AppConstants.ideasCode);
                    } else {
                        try {
                            Intent intent = new Intent(getContext(), ideaGrid.class);
                            intent.putExtra("url_path", "love");
                            startActivityForResult(intent, AppConstants.ideasCode);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            });

            expressionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadInterstitialAd();
                    dialog.dismiss();
                    if (!hasStoragePermission()) {
                        requestStoragePermission(AppConstants.ideasCode);
                    } else {
                        try {
                            Intent intent = new Intent(getContext(), ideaGrid.class);
                            intent.putExtra("url_path", "English");
                            startActivityForResult(intent, AppConstants.ideasCode);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            });

            celebrationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (!hasStoragePermission()) {
                        requestStoragePermission(AppConstants.ideasCode);
                    } else {
                        try {
                            Intent intent = new Intent(getContext(), ideaGrid.class);
                            intent.putExtra("url_path", "hug");
                            startActivityForResult(intent, AppConstants.ideasCode);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            });

            snapsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (!hasStoragePermission()) {
                        requestStoragePermission(AppConstants.ideasCode);
                    } else {
                        try {
                            Intent intent = new Intent(getContext(), ideaGrid.class);
                            intent.putExtra("url_path", "Hindi");
                            startActivityForResult(intent, AppConstants.ideasCode);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Fetches the other-apps list, fills ideaList, and hands it to loadIdeaList; nothing happens
     * on failure beyond printing the error message.
     */
    private void fetchMoreApps() {
        // The list is replaced with an empty one before the request goes out, so a new fetch never
        // keeps entries from an earlier response.
        ideaList = new ArrayList<>();
        // A new Volley RequestQueue is created on every call.
        RequestQueue requestQueue = Volley.newRequestQueue(activity);
        // The URL comes from the more_apps_url config value, and the constant is used only when
        // that value is absent.
        String url = AppUtils.getConfig(activity, "more_apps_url", "https://apps.example/moreapps/list.php");
        // method 1 is a POST request
        com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(1, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    System.out.println("response -->  " + response);

                    // The response must be a JSON object; any parse error lands in the catch
                    // below, and then loadIdeaList is not called.
                    JSONObject result = new JSONObject(response);

                    // optJSONArray returns null when FontView is missing or is not an array; the
                    // length call below then throws into the same catch, so the recycler view is
                    // left unset.
                    JSONArray jsonArray = result.optJSONArray("FontView");

                    System.out.println("jsonArray -->  " + jsonArray);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject e = jsonArray.getJSONObject(i);
                        // optString returns an empty string for a missing key, so an entry without
                        // a package still becomes an IdeaItem, and clicking it opens a store page
                        // with an empty id.
                        ideaList.add(new IdeaItem(e.optString("name"), e.optString("logo"), e.optString("package"), e.optString("image")));
                    }
                    // Volley delivers this listener on the main thread, so the adapter can be set
                    // on the RecyclerView directly here.
                    loadIdeaList();

                } catch (Exception e) {
                    System.out.println("response --> " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("response --> " + error.getMessage());
            }
        }) {

        };

        // The timeout is 60000 ms with one retry and a backoff multiplier of 1.0, so the retry
        // also waits 60000 ms, and a server that never answers is given up on after about two
        // minutes.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                60000,
                1,
                1.0f));

        requestQueue.add(request);
    }

    /**
     * Requires recyclerView and advertisingText to be assigned already, which onCreate does before
     * it calls fetchMoreApps.
     */
    private void loadIdeaList() {
        advertisingText.setVisibility(View.VISIBLE);
        // A new adapter is built over the same ideaList each time, replacing any earlier one.
        IdeaAdapter mAdapter = new IdeaAdapter(activity, ideaList);
        recyclerView.setAdapter(mAdapter);
        // The position from the adapter indexes ideaList directly, so the list must not change
        // while this adapter is shown; fetchMoreApps assigns a new list rather than changing this
        // one.
        mAdapter.setOnItemClickListener(new IdeaAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String val = ideaList.get(position).getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + val));
                startActivity(intent);
            }
        });
    }

    /**
     * Opens a popup anchored to menuButton with share, rate and more-apps entries.
     */
    private void showOverflowMenu(View view) {
        PopupMenu popup = new PopupMenu(this, menuButton);
        // Inflating the Popup using xml file
        popup.getMenuInflater().inflate(com.Norrilor.Estear.Photo.Editor.app.R.menu.menu_more, popup.getMenu());

        // registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Any other menu id falls through the switch and is still reported as handled,
                // because true is returned.
                switch (item.getItemId()) {
                    case com.Norrilor.Estear.Photo.Editor.app.R.id.m_share: {
                        shareApp();
                    }
                    break;
                    case com.Norrilor.Estear.Photo.Editor.app.R.id.m_rate:
                        launchMarket();
                        break;
                    case com.Norrilor.Estear.Photo.Editor.app.R.id.m_more:
                        try {
                            // The progress view turned on here is turned off again by
                            // onActivityResult and onBackPressed, both of which call
                            // toggleProgressBarView(false).
                            toggleProgressBarView(true);
                            StoreUtils.openMoreApps(getContext());
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                        break;
                }
                return true;
            }
        });


        popup.show();
    }

    /**
     * Launches Edit_photo with the given path under request code 9824; onActivityResult finishes
     * on RESULT_OK and otherwise calls showInterstitial.
     */
    private void openEditor(final String currentImageUri) {
        // A null or empty path shows the not-in-memory-card message, and editPending stays
        // unchanged.
        if (currentImageUri == null || currentImageUri.length() == 0) {
            permissionDialogHelper.showMessage(getContext(), getString(com.Norrilor.Estear.Photo.Editor.app.R.string.Picture_not_exist_in_memory_card));
            return;
        }

        Logger.log(logTag, "cropp_path::" + currentImageUri);
        editPending = true;
        Intent intent = new Intent(getContext(), Edit_photo.class);
        intent.putExtra("image_uri", currentImageUri);
        startActivityForResult(intent, 9824);
    }

    /**
     * Opens the ideas dialog at once when storage permission is held; otherwise it requests
     * permission with ideasCode, and onRequestPermissionsResult calls this method again after a
     * grant.
     */
    public void requestIdeaDialog() {
        if (!hasStoragePermission()) {
            requestStoragePermission(AppConstants.ideasCode);
        } else {
            try {
                showIdeaDialog();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Builds a new AdMob interstitial on every call and shows it as soon as onAdLoaded fires, so
     * each category tap can show one full-screen ad.
     */
    public void loadInterstitialAd() {
        adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        adMobInterstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adMobInterstitial.loadAd(adRequest);
        adMobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adMobInterstitial.show();
            }
        });
    }

    /**
     * Starts the camera app with an output file so the full-size picture is written to imageFile;
     * the result comes back under request code 191.
     */
    public void openCamera() {
        try {
            toggleProgressBarView(true);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            cameraIntent.putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, true);
            // imageFile is assigned before the intent is sent, so the camera branch of
            // onActivityResult can check whether the camera wrote to it.
            imageFile = AppUtils.createImageFile();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Logger.log(logTag, "SDK >= N " + Build.VERSION_CODES.N);
                // The authority is the package name plus .provider and must match the FileProvider
                // declared in the manifest, or getUriForFile throws and the error is only logged.
                Uri photoURI = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", imageFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            } else {
                Logger.log(logTag, "SDK: " + Build.VERSION.SDK_INT);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
            }
            startActivityForResult(cameraIntent, 191);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void openGallery() {
        try {
            toggleProgressBarView(true);
            Intent pictureActionIntent = new Intent();
            pictureActionIntent.setType("image/*");
            pictureActionIntent.setAction(Intent.ACTION_GET_CONTENT);
            pictureActionIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(pictureActionIntent, 292);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Shared end step for both the camera and the gallery results; it edits whatever imageFile
     * points to at that moment.
     */
    public void editCapturedPhoto() {
        // A missing or deleted file shows the not-in-memory-card message instead of opening the
        // editor.
        if (imageFile == null || !imageFile.exists()) {
            permissionDialogHelper.showMessage(getContext(), getString(com.Norrilor.Estear.Photo.Editor.app.R.string.Picture_not_exist_in_memory_card));
            return;
        }

        String file_path = imageFile.getAbsolutePath();
        Logger.log(logTag, "file_path::" + file_path);
        openEditor(file_path);
    }

    /**
     * Requests up to 5 native ads and, once they load, shows them in a horizontal scroll view
     * inside the native_ad container; a load error is ignored and the container stays as it was.
     */
    public void loadNativeAds() {
        nativeAd = new NativeAdsManager(activity, "", 5);
        NativeAdsManager.Listener nativeAdListener = new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {

                nativeAdView = new NativeAdScrollView(activity, nativeAd, NativeAdView.Type.HEIGHT_120);

                LinearLayout nativeAdContainer = (LinearLayout) findViewById(com.Norrilor.Estear.Photo.Editor.app.R.id.native_ad);

                // Clearing the container first keeps a second load from adding a second scroll
                // view.
                nativeAdContainer.removeAllViews();

                nativeAdContainer.addView(nativeAdView);

            }

            @Override
            public void onAdError(AdError adError) {
            }
        };

        nativeAd.setListener(nativeAdListener);

        nativeAd.loadAds(NativeAd.MediaCacheFlag.ALL);

    }


    /**
     * Offers camera or gallery as the photo source; both paths dismiss the dialog first and then
     * go through the permission-checking wrappers.
     */
    public void showPickPhotoDialog() {
        // custom dialog
        final Dialog dialog = new Dialog(AppUtils.getDialogContext(getContext()));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            final View IdeaView = getLayoutInflater().inflate(com.Norrilor.Estear.Photo.Editor.app.R.layout.dialog_pick_photo, null);


            TextView myDialogTitleTV = (TextView) IdeaView.findViewById(com.Norrilor.Estear.Photo.Editor.app.R.id.tvTitleText);
            myDialogTitleTV.setTypeface(AppUtils.getTitleTypeface(getContext()));

            ImageView closeButton = (ImageView) IdeaView.findViewById(com.Norrilor.Estear.Photo.Editor.app.R.id.iv_close_dialog);
            LinearLayout selectWallPaperLayout = (LinearLayout) IdeaView.findViewById(com.Norrilor.Estear.Photo.Editor.app.R.id.ll_select_from_camera);
            LinearLayout selectFromGalleryLayout = (LinearLayout) IdeaView.findViewById(com.Norrilor.Estear.Photo.Editor.app.R.id.ll_select_from_gallery);

            TextView camerTV = (TextView) IdeaView.findViewById(com.Norrilor.Estear.Photo.Editor.app.R.id.tvcamera);
            camerTV.setTypeface(AppUtils.getTextTypeface(getContext()));
            TextView galleryTV = (TextView) IdeaView.findViewById(com.Norrilor.Estear.Photo.Editor.app.R.id.tvgallery);
            galleryTV.setTypeface(AppUtils.getTextTypeface(getContext()));

            dialog.setContentView(IdeaView);

            dialog.show();


            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            selectFromGalleryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    openGalleryIfPermitted();
                }
            });

            selectWallPaperLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Devices with no camera get a message and never reach the permission request
                    // or the camera intent.
                    if (!AppUtils.hasCamera(getContext())) {
                        permissionDialogHelper.showMessage(getContext(), getString(com.Norrilor.Estear.Photo.Editor.app.R.string.camera_not_found));
                        return;
                    }
                    openCameraIfPermitted();
                }
            });
        }
    }

    /**
     * Clears the image loader's disk and memory caches when the saved last_user_update date is
     * more than 7 days behind today, then saves today's date.
     */
    public void updateDataIfStale() {
        String last_update = AppUtils.getConfig(getApplicationContext(), "last_user_update", "01-01-2016");
        String current_update = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");

        // Both dates are turned from dd-MM-yyyy into yyyy-MM-dd before they are passed to
        // AppUtils.getDayDifference.
        String synch_old_sdate = AppUtils.convertDateFormat(last_update, "dd-MM-yyyy", "yyyy-MM-dd");
        String synch_new_sdate = AppUtils.convertDateFormat(current_update, "dd-MM-yyyy", "yyyy-MM-dd");
        int day_different = AppUtils.getDayDifference(synch_old_sdate, synch_new_sdate);

        Logger.log(logTag, "last_update:" + last_update);
        Logger.log(logTag, "current_update:" + current_update);
        Logger.log(logTag, "day_different:" + day_different);

        // The test is strictly greater than 7: a result of 8 clears the caches, while 7 leaves
        // them and the saved date unchanged.
        if (day_different > 7) {
            try {
                ImageLoader imageLoader = ImageLoader.getInstance();
                if (imageLoader != null) {
                    imageLoader.clearDiskCache();
                    imageLoader.clearDiscCache();
                    imageLoader.clearMemoryCache();
                    // The new date is saved only after all three clears succeed, so if one of them
                    // throws, the date is not saved and the check runs again on the next launch.
                    AppUtils.savePreference(getApplicationContext(), "last_user_update", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Routes each result by its request code: 9824 for the editor, 111 for the delayed preload,
     * 191 for the camera and 292 for the gallery; other codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This always turns off the progress view that openCamera, openGallery and the store
        // actions turn on, whatever the request code.
        toggleProgressBarView(false);
        try {
            // RESULT_OK from the editor finishes the activity returned by getContext(); a cancel
            // or any other result shows an interstitial instead.
            if (requestCode == 9824) {
                if (resultCode == RESULT_OK) {
                    getContext().finish();
                } else {
                    showInterstitial();
                }
            } else if (requestCode == 111) {
                // Removing any pending run first means several quick results still lead to a
                // single preload, 2000 ms after the last one.
                handler.removeCallbacks(delayedTask);
                handler.postDelayed(delayedTask, 2000);
            } else if (requestCode == 191) {
                if (resultCode == RESULT_OK) {
                    // Some camera apps ignore EXTRA_OUTPUT and return a Uri in data instead; only
                    // when the planned file is missing is that Uri turned into a path with
                    // PathUtils.
                    if ((imageFile == null || !imageFile.exists()) && data != null && data.getData() != null) {
                        Uri fileUri = data.getData();
                        Logger.log(logTag, "fileUri Temp : " + fileUri.getPath());
                        String filePath = PathUtils.getPath(getContext(), fileUri);
                        if (filePath != null && filePath.length() != 0) {
                            imageFile = new File(filePath);
                            Logger.log(logTag, "fileUri : " + imageFile.getAbsolutePath());
                        }
                    }
                    // Called even when no path could be recovered, so a missing file ends in the
                    // not-in-memory-card message.
                    editCapturedPhoto();
                }
            } else if (requestCode == 292) {
                if (resultCode == RESULT_OK) {
                    // If the picker returns no Uri, or PathUtils cannot turn it into a path,
                    // imageFile stays null, and editCapturedPhoto shows the not-found message
                    // instead of opening an earlier camera photo.
                    imageFile = null;
                    if (data != null && data.getData() != null) {
                        Uri fileUri = data.getData();
                        Logger.log(logTag, "tmp_fileUri : " + fileUri.getPath());
                        String filePath = PathUtils.getPath(getContext(), fileUri);
                        if (filePath != null && filePath.length() != 0) {
                            Logger.log(logTag, "selectedImagePath : " + filePath);
                            imageFile = new File(filePath);
                            Logger.log(logTag, "fileUri : " + imageFile.getAbsolutePath());
                        }
                    }
                    editCapturedPhoto();
                }
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Turns off the progress view, then opens ExitMoreApp and finishes when online, or does the
     * default back action when offline.
     */
    @Override
    public void onBackPressed() {
        toggleProgressBarView(false);
        // Both branches of this check do the same thing; the only difference is that a press made
        // while the BackPressHelper timer is not running starts a 3000 ms timer first.
        if (BackPressHelper.isTimerRunning()) {
            if (AppUtils.isNetworkAvailable(SplashActivity.this)) {
                Intent intent = new Intent(SplashActivity.this, ExitMoreApp.class);
                startActivity(intent);
                finish();
                overridePendingTransition(com.Norrilor.Estear.Photo.Editor.app.R.anim.slide_in_left, com.Norrilor.Estear.Photo.Editor.app.R.anim.slide_out_left);
            } else {
                super.onBackPressed();
                overridePendingTransition(com.Norrilor.Estear.Photo.Editor.app.R.anim.slide_in_left, com.Norrilor.Estear.Photo.Editor.app.R.anim.slide_out_left);
            }
        } else {
            BackPressHelper.startTimer(3000L);
            if (AppUtils.isNetworkAvailable(SplashActivity.this)) {
                Intent intent = new Intent(SplashActivity.this, ExitMoreApp.class);
                startActivity(intent);
                finish();
                overridePendingTransition(com.Norrilor.Estear.Photo.Editor.app.R.anim.slide_in_left, com.Norrilor.Estear.Photo.Editor.app.R.anim.slide_out_left);
            } else {
                super.onBackPressed();
                overridePendingTransition(com.Norrilor.Estear.Photo.Editor.app.R.anim.slide_in_left, com.Norrilor.Estear.Photo.Editor.app.R.anim.slide_out_left);
            }
        }
    }

    /**
     * Every click handled here first resets Common_Counter to 0 and calls AppUtils.updateCounter,
     * before dispatching by view id.
     */
    @Override
    public void onClick(View view) {
        try {
            // A failure in the counter update is logged and does not stop the dispatch below.
            AppUtils.savePreference(getContext(), "Common_Counter", 0);
            AppUtils.updateCounter(getContext());
        } catch (Exception e) {
            Logger.logException(e);
        }
        // advertisingText is also registered with this listener, but its id has no case, so
        // clicking it only runs the counter update above.
        switch (view.getId()) {
            case com.Norrilor.Estear.Photo.Editor.app.R.id.imgMenu:
                showOverflowMenu(view);
                break;
            case com.Norrilor.Estear.Photo.Editor.app.R.id.imgStart:
            case com.Norrilor.Estear.Photo.Editor.app.R.id.img_lets_start:
                showPickPhotoDialog();
                break;
            case com.Norrilor.Estear.Photo.Editor.app.R.id.imgSavedPhoto:
            case com.Norrilor.Estear.Photo.Editor.app.R.id.img_save_photo:
                openMyWorks();
                break;
            case com.Norrilor.Estear.Photo.Editor.app.R.id.img_ideas:
            case com.Norrilor.Estear.Photo.Editor.app.R.id.imgWhatsDp:
                // The ideas dialog opens only from the callbacks onError and onInterstitialDismissed, so
                // nothing appears until the ad request reports back. Each tap destroys the
                // previous facebookInterstitialAd and replaces it with a new instance.
                if (facebookInterstitialAd != null) {
                    facebookInterstitialAd.destroy();
                }
                facebookInterstitialAd = new InterstitialAd(this,
                        "");
                // On a successful load the ad is shown and the dialog opens after it is dismissed;
                // on a load error the dialog opens right away.
                facebookInterstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onAdLoaded(Ad ad) {
                        facebookInterstitialAd.show();
                    }

                    @Override
                    public void onError(Ad ad, AdError error) {

                        requestIdeaDialog();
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
                        requestIdeaDialog();

                    }
                });
                facebookInterstitialAd.loadAd();
                break;
        }
    }

    /**
     * Shows a connection toast and stops when offline; otherwise it turns on the progress view and
     * hands off to StoreUtils.openMoreApps.
     */
    public void onClickMoreApps(View v) {
        try {
            if (!AppUtils.isNetworkAvailable(getContext())) {
                AppUtils.showToast(getContext(), getString(com.Norrilor.Estear.Photo.Editor.app.R.string.connection_not_available));
                return;
            }
            toggleProgressBarView(true);
            StoreUtils.openMoreApps(getContext());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Same offline check as onClickMoreApps; before opening the rating page it stores -1 under
     * app_open_count.
     */
    public void onClickRateUs(View v) {
        try {
            if (!AppUtils.isNetworkAvailable(getContext())) {
                AppUtils.showToast(getContext(), getString(com.Norrilor.Estear.Photo.Editor.app.R.string.connection_not_available));
                return;
            }
            AppUtils.savePreference(getContext(), "app_open_count", -1);
            toggleProgressBarView(true);
            StoreUtils.rateApp(getContext());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Same offline check as onClickMoreApps; otherwise it hands off to StoreUtils.shareApp with
     * the progress view on.
     */
    public void onClickShareApp(View v) {
        try {
            if (!AppUtils.isNetworkAvailable(getContext())) {
                AppUtils.showToast(getContext(), getString(com.Norrilor.Estear.Photo.Editor.app.R.string.connection_not_available));
                return;
            }
            toggleProgressBarView(true);
            StoreUtils.shareApp(getContext());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Order matters here: the content view comes first, bindViews must run before layoutViews, and
     * recyclerView and advertisingText must be assigned before fetchMoreApps, whose response uses
     * both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.Norrilor.Estear.Photo.Editor.app.R.layout.activity_spalsh);
        // activity must be assigned before loadNativeAds, which passes it to the ads
        // manager and the ad view.
        this.activity = this;
        loadNativeAds();
        // Starts the interstitial load on every launch, and the ad shows itself as soon as it
        // loads.
        showInterstitialAd();
        handleNotificationExtra();
        try {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The stored text has the form " (1080 X 1920 Dpi-420)": width, height and density dpi
            // from the default display.
            String screen_info = " (" + dm.widthPixels + " X " + dm.heightPixels + " Dpi-" + dm.densityDpi + ")";
            AppUtils.savePreference(getContext(), "screen_information", screen_info);

            String ad_update = AppUtils.getConfig(getContext(), "last_user_ad_update_date", "");
            // The ad update date is written only when no value is stored yet, so later launches
            // keep the first date.
            if (ad_update.length() == 0) {
                AppUtils.savePreference(getApplicationContext(), "last_user_ad_update_date", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        initImageLoader();
        bindViews();
        layoutViews();
        // setPermissionFlag(false) is called only when storage permission is already held;
        // otherwise the stored flag is left alone.
        if (hasStoragePermission()) {
            AppUtils.setPermissionFlag(getContext(), false);
        }
        updateDataIfStale();
        AppUtils.savePreference(getContext(), "show_progress", true);
        AppUtils.savePreference(getContext(), "direct_position", 5);

        recyclerView = (RecyclerView) findViewById(com.Norrilor.Estear.Photo.Editor.app.R.id.recyclerView);
        advertisingText = (TextView) findViewById(com.Norrilor.Estear.Photo.Editor.app.R.id.tvAdvertising);
        advertisingText.setOnClickListener(this);
        // The app list scrolls horizontally.
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
        layoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager1);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The list is fetched only when the network is available; offline, a toast is shown and
        // advertisingText is hidden, and the recycler view gets no adapter.
        if (AppUtils.isNetworkAvailable(activity)) {
            fetchMoreApps();
            advertisingText.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(activity, "Please cheked your internet connection!!", Toast.LENGTH_SHORT).show();
            advertisingText.setVisibility(View.GONE);
        }


    }

    /**
     * Releases the ads and cancels any pending delayedTask, so a queued preload cannot run after
     * the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        // These steps are inside a try so that a failure in releaseAds still lets the interstitial
        // be destroyed and super.onDestroy run.
        try {
            AdUtils.releaseAds(getContext());
            handler.removeCallbacks(delayedTask);
        } catch (Exception e) {
            Logger.logException(e);
        }
        if (facebookInterstitialAd != null) {
            facebookInterstitialAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * grantResults is not read; each branch checks hasStoragePermission again and, if it is
     * granted, resumes the action that asked for it; a denial ends the flow silently.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        if (requestCode == AppConstants.myWorksCode) {
            if (hasStoragePermission()) {
                openMyWorks();
            }
        } else if (requestCode == AppConstants.pickImageGalleryCode) {
            if (hasStoragePermission()) {
                openGalleryIfPermitted();
            }
        } else if (requestCode == AppConstants.pickImageCameraCode) {
            if (hasStoragePermission()) {
                openCameraIfPermitted();
            }
        } else if (requestCode == AppConstants.ideasCode) {
            if (hasStoragePermission()) {
                requestIdeaDialog();
            }
        }
    }


    /**
     * Overrides the base activity's method to load a fresh interstitial and show it on load; every
     * other callback is empty, so a load error or dismissal leads to nothing further.
     */
    @Override
    public void showInterstitialAd() {
        // Destroying the earlier instance first keeps its listener from showing a second ad later.
        if (facebookInterstitialAd != null) {
            facebookInterstitialAd.destroy();
        }
        facebookInterstitialAd = new InterstitialAd(this,
                "");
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
        facebookInterstitialAd.loadAd();
    }

    /**
     * Storage permission is needed before the camera intent because openCamera creates the output
     * file; a missing permission is requested with pickImageCameraCode, which leads back here.
     */
    public void openCameraIfPermitted() {
        if (!hasStoragePermission()) {
            requestStoragePermission(AppConstants.pickImageCameraCode);
        } else {
            try {
                openCamera();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * A missing permission is requested with pickImageGalleryCode, and onRequestPermissionsResult
     * calls this method again after a grant.
     */
    public void openGalleryIfPermitted() {
        if (!hasStoragePermission()) {
            requestStoragePermission(AppConstants.pickImageGalleryCode);
        } else {
            try {
                openGallery();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Opens MyWorksActivity under myWorksCode once storage permission is held; otherwise it
     * requests permission with the same code, so a grant reopens it.
     */
    public void openMyWorks() {
        if (!hasStoragePermission()) {
            requestStoragePermission(AppConstants.myWorksCode);
        } else {
            try {
                Intent intent = new Intent(getContext(), MyWorksActivity.class);
                startActivityForResult(intent, AppConstants.myWorksCode);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }
}
