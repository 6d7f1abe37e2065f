/*
 * A full-screen viewer for saved frame images. It reads a start index, an item count and an
 * optional JSON-encoded FrameItem from the intent, then rebuilds items from storage in a runnable
 * posted to handler2. It shows items[displayImage], or the passed item, in imgFullPhoto through
 * Universal Image Loader. Previous and next taps move displayImage within 0..itemCount-1, and each
 * tap also runs the interstitial and ad-rotation calls. The delete, set-as and share actions need
 * storage permission and a currentItem with a non-empty path; a delete reloads the list and
 * navigateAfterReload picks the next index to show.
 */
package com.Norrilor.Estear.Photo.Editor.app.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.Norrilor.Estear.Photo.Editor.app.R;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.AdRequestConfig;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.dialog.MessageHelper;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.utils.ImageUtils;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.model.FrameItem;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.scale.ImageScaleHelper;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Relies on AdBaseActivity for the permission check and request, the progress overlay, the ad
 * views and getContext(), which this class uses as an Activity (runOnUiThread, getLayoutInflater,
 * onBackPressed).
 */
public class ImageViewsActivity extends AdBaseActivity {

    private String tag = getClass().getSimpleName();
    private MessageHelper toaster = new MessageHelper();
    private boolean imageLoaded = false;


    /**
     * Saved frames, refilled from AppUtils.getSavedFrames() by reloadItems; displayImage indexes
     * into this list.
     */
    private ArrayList<FrameItem> items = new ArrayList<FrameItem>();
    /**
     * Starts from the "start" extra and is then kept within 0..itemCount-1 by the navigation
     * methods.
     */
    private int displayImage = 0;
    /**
     * Taken from the "total" extra at first, then overwritten with items.size() whenever
     * reloadItems runs.
     */
    private int itemCount = 0;
    private ImageView imgNext, imgPrevious;
    private FrameLayout frmNext,frmPrevious;
    private AlertDialog shareDialog;
    private ImageView imgFullPhoto;
    /**
     * The item on screen. It comes from the FrameCategory extra, or from items[displayImage] after
     * each successful loadCurrentItem; every action handler reads its path.
     */
    private FrameItem currentItem;
    private ImageView imgShare;
    private ImageView imgDownload;
    private ImageView imgSetAsWallpaper;
    private FrameLayout frmShare;
    private FrameLayout frmDownload;
    private FrameLayout frmSetAsWallpaper;
    /**
     * Wraps imgFullPhoto; its transform is reset and refitted after each image finishes loading.
     */
    private ImageScaleHelper imageScaler;
    ImageLoader imageLoader;

    /**
     * Without storage permission, a tap only requests the permission and does nothing else, so the
     * user must tap again once it is granted.
     */
    View.OnClickListener actionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            boolean forward = false;
            if(!hasStoragePermission()){
                requestStoragePermission(AppConstants.REQUEST_STORAGE_PERMISSION);
                forward = true;
            }

            if (forward == false) {
                if(currentItem!=null){

                    // The frmDownload slot carries the delete icon (set in initViews). It deletes
                    // the file behind currentItem and calls reloadItems(1), whose posted runnable
                    // rebuilds the list after the deletion and then moves the view.
                    if(v==frmDownload){
                        if(currentItem.path!=null && currentItem.path.length()>0){
                            File file = new File(currentItem.path);
                            AppUtils.deleteFile(getContext(), file);
                            reloadItems(1);
                        } else {
                            toaster.showMessage(getContext(), getString(R.string.Picture_not_exist_in_memory_card));  //Image not exist in memory card
                        }
                    } else if(v==frmSetAsWallpaper ){
                        setCurrentAsWallpaper();
                    } else if(v==frmShare ){
                        shareCurrent();
                    }

                }
            }

        }

    };

    View.OnClickListener navClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v == frmNext) {
                showNextItem();
            } else if (v == frmPrevious) {
                showPreviousItem();
            }

        }

    };

    /**
     * Called after each completed load. At the last index it dims next and at index 0 it dims
     * previous; with a single item (itemCount 1, displayImage 0) both are dimmed.
     */
    private void updateNavigationState(){

        if(displayImage==(itemCount-1)){
            dimNextButton();
        }

        if(displayImage==0){
            dimPreviousButton();
        }

    }

    private void dimNextButton(){
        int dimColor = Color.parseColor("#4D4D4D");
    }

    private void brightenNextButton(){
        int dimColor = Color.parseColor("#FFFFFF");
    }

    private void dimPreviousButton(){
        int dimColor = Color.parseColor("#4D4D4D");
    }

    private void brightenPreviousButton(){
        int dimColor = Color.parseColor("#FFFFFF");
    }

    /**
     * Example: with itemCount 5 and displayImage 3, the index becomes 4 and item 4 loads; a
     * further tap at 4 changes nothing. Both branches still run the interstitial and ad-rotation
     * calls, so ads are triggered even at the end of the list.
     */
    private void showNextItem(){

        if(displayImage<(itemCount-1)){

            displayImage = displayImage + 1;

            brightenNextButton();
            brightenPreviousButton();

            loadCurrentItem();

            //Toggle Progress dialog
            showInterstitial();

            rotateAd();

        } else {

            dimNextButton();

            //Toggle Progress dialog
            showInterstitial();

            rotateAd();
        }

    }

    /**
     * Mirror of showNextItem: it moves down one index while above 0, and at index 0 it leaves the
     * index unchanged but still runs the ad calls.
     */
    private void showPreviousItem(){

        if(displayImage>0){

            displayImage = displayImage - 1;

            brightenNextButton();
            brightenPreviousButton();

            loadCurrentItem();

            //Toggle Progress dialog
            showInterstitial();

            rotateAd();

        } else {

            dimPreviousButton();

            //Toggle Progress dialog
            showInterstitial();

            rotateAd();
        }

    }



    /**
     * When displayImage is outside the list, for example while items is still empty before the
     * posted reload has run, nothing is loaded and currentItem keeps its previous value.
     */
    private void loadCurrentItem(){

        try {


            if (items.size() > displayImage) {
                currentItem = items.get(displayImage);
                loadImageIntoView();
            }

        } catch (Exception e){
            Logger.logException(e);
        }

    }

    /**
     * Loads currentItem asynchronously. Clearing imgFullPhoto first keeps the previous picture
     * from staying visible while the new one loads.
     */
    private void loadImageIntoView(){

        // reset
        imgFullPhoto.setImageResource(android.R.color.transparent);
        imgFullPhoto.setImageBitmap(null);

        // The URI is built by ImageUtils.getImageUri from currentItem, so this method needs
        // currentItem to be non-null.
        imageLoader.displayImage(ImageUtils.getImageUri(getContext(), currentItem), imgFullPhoto, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // The actions stay disabled from here until onLoadingComplete. If loading fails or
                // is cancelled, they remain disabled until a later load succeeds.
                toggleProgressBarView(true);
                disableActionButtons();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                try {
                    toggleProgressBarView(false);

                    // Runs on every new image before the action buttons are enabled again, so each
                    // image is refitted when it arrives.
                    imageScaler.resetTransform();
                    imageScaler.fitImageToView();

                    imageLoaded = true;

                    //Enable the button if image loaded successfully
                    enableActionButtons();

                    updateNavigationState();

                } catch (Exception e) {
                    Logger.logException(e);
                }


            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason loadFailReason) {

                try {
                    toggleProgressBarView(false);
                    toaster.showMessage(getContext(),getString(R.string.Fail_to_load_image));
                } catch (Exception e) {
                    Logger.logException(e);
                }

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

                try {
                    toggleProgressBarView(false);
                } catch (Exception e) {
                    Logger.logException(e);
                }

            }
        });
    }

    private void enableActionButtons(){
        frmDownload.setEnabled(true);
        frmSetAsWallpaper.setEnabled(true);
        frmShare.setEnabled(true);
    }

    private void disableActionButtons(){
        frmDownload.setEnabled(false);
        frmSetAsWallpaper.setEnabled(false);
        frmShare.setEnabled(false);
    }

    /**
     * Dismisses the dialog if it is showing, cancels it and clears the field, so showShareDialog
     * always builds a new one. Share targets call it before handing off the file.
     */
    private void dismissShareDialog (){
        try {
            if(shareDialog!=null){
                if(shareDialog.isShowing()){
                    shareDialog.dismiss();
                }
                shareDialog.cancel();
                shareDialog =null;
            }
        } catch (Exception e){
            Logger.logException(e);
        }
    }

    /**
     * Callers have already checked that currentItem is non-null; an empty path only shows a
     * message.
     */
    private void setCurrentAsWallpaper(){
        if(currentItem.path!=null && currentItem.path.length()>0){
            launchSetAsChooser(currentItem.path);
        } else {
            toaster.showMessage(getContext(), getString(R.string.Picture_not_exist_in_memory_card));  //Image not exist in memory card
        }
    }

    /**
     * With no extras, the fields keep their defaults (index 0, count 0, no currentItem).
     */
    private void readIntentExtras(){

        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        } else {

            if (bundle.containsKey("start")) {
                // Both "start" and "total" are read as strings and parsed with Integer.parseInt,
                // so they must hold decimal integers.
                String str = bundle.getString("start");
                displayImage = Integer.parseInt(str);
            }

            if (bundle.containsKey("total")) {
                String strs = bundle.getString("total");
                itemCount = Integer.parseInt(strs);
            }

            if(bundle.containsKey("FrameCategory")){
                String imageDetails = bundle.getString("FrameCategory");
                Logger.log(tag, "FrameCategory Image Deatails::" + imageDetails);

                currentItem = new FrameItem();
                // The extra's JSON has to match the FrameItem fields. When this sets currentItem,
                // initViews shows that item directly instead of items[displayImage].
                currentItem =  new Gson().fromJson(imageDetails, FrameItem.class);
            }

        }
    }

    private void initImageLoader(){

        try {

            // Uses the library singleton, which must already be initialised with a configuration
            // before displayImage is called on it.
            imageLoader = ImageLoader.getInstance();

        } catch (Exception e){
            Logger.logException(e);
        }

    }

    /**
     * Must run after setContentView and after initImageLoader, because its final step may call
     * loadImageIntoView, which uses imageLoader.
     */
    private void initViews() {

        imgNext = (ImageView) findViewById(R.id.img_next);
        frmNext = (FrameLayout)findViewById(R.id.frm_next);
        frmNext.setOnClickListener(navClickListener);

        imgPrevious = (ImageView) findViewById(R.id.img_previous);
        frmPrevious = (FrameLayout)findViewById(R.id.frm_previous);
        frmPrevious.setOnClickListener(navClickListener);

        //Share
        imgShare = (ImageView)findViewById(R.id.imgShare);
        frmShare = (FrameLayout)findViewById(R.id.frmShare);
        frmShare.setOnClickListener(actionClickListener);

        //Download
        imgDownload = (ImageView)findViewById(R.id.imgDownload);
        // The download slot shows the delete icon, matching the delete performed for frmDownload
        // in actionClickListener.
        imgDownload.setImageResource(R.drawable.ic_delete);
        frmDownload = (FrameLayout)findViewById(R.id.frmDownload);
        frmDownload.setOnClickListener(actionClickListener);

        //Set as...
        imgSetAsWallpaper = (ImageView)findViewById(R.id.imgSetAsWallpaper);
        frmSetAsWallpaper = (FrameLayout)findViewById(R.id.frmSetAsWallpaper);
        frmSetAsWallpaper.setOnClickListener(actionClickListener);

        imgFullPhoto = (ImageView) findViewById(R.id.imgFullPhoto);
        imageScaler = new ImageScaleHelper(imgFullPhoto);
        imageScaler.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        brightenButtons();

        // reloadItems only posts its work, so items is still empty at this point. Without a
        // FrameCategory item, loadCurrentItem finds nothing to show yet; reloadItems shows it.
        if(currentItem!=null){
            loadImageIntoView();
        } else {
            loadCurrentItem();
        }
    }

    /**
     * Runs after a delete, when itemCount already holds the new count. For example, with 5
     * items and index 4 deleted, the count becomes 4 and displayImage == 4, so the viewer steps
     * back to index 3. When the count reaches 0, the screen closes.
     */
    private void navigateAfterReload(){

        if(displayImage==itemCount){
            if(itemCount==0){
                getContext().onBackPressed();
            } else {
                showPreviousItem();
            }
        } else if(displayImage==0){
            loadCurrentItem();
        } else {
            showPreviousItem();
        }

    }

    /**
     * Builds a custom dialog with a preview of the file and several share targets. Each target
     * closes the dialog, turns on the progress overlay and hands the path to AdRequestConfig;
     * onActivityResult turns the overlay off again.
     */
    public void showShareDialog(Activity act, final String path) {

        try {

            dismissShareDialog();

            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(getContext()));

            LayoutInflater inflater = getContext().getLayoutInflater();

            View view = inflater.inflate(R.layout.dialog_share_photo_layout, null);

            builder.setView(view);

            ImageView cropPhoto = (ImageView) view.findViewById(R.id.crop_photo);

            // drop any cached copy so the current file content is shown
            String finalPath = "file://" + path;
            MemoryCacheUtils.removeFromCache(finalPath, imageLoader.getMemoryCache());
            DiskCacheUtils.removeFromCache(finalPath, imageLoader.getDiskCache());
            imageLoader.displayImage(finalPath, cropPhoto);

            ImageView shareFacebook = (ImageView) view.findViewById(R.id.share_facebook);
            shareFacebook.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        toggleProgressBarView(true);
                        // Shares the file to one app package by name; this target is only visible
                        // when AppUtils.isAppInstalled reports that package as installed.
                        AdRequestConfig.shareImageWithApp(getContext(), path, getString(R.string.app_name), "com.facebook.katana");

                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });

            ImageView shareWhateup = (ImageView) view.findViewById(R.id.share_whatup);
            shareWhateup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        dismissShareDialog();
                        toggleProgressBarView(true);
                        AdRequestConfig.shareImageWithApp(getContext(), path, getString(R.string.app_name), "com.whatsapp");
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });

            ImageView share_instagram = (ImageView) view.findViewById(R.id.share_instagram);
            share_instagram.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        toggleProgressBarView(true);
                        AdRequestConfig.shareImageWithApp(getContext(), path, getString(R.string.app_name), "com.instagram.android");
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });

            ImageView share_gplus = (ImageView) view.findViewById(R.id.share_gplus);
            share_gplus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        toggleProgressBarView(true);
                        AdRequestConfig.shareImageWithApp(getContext(), path, getString(R.string.app_name), "com.google.android.apps.plus");
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });

            ImageView share_twitter = (ImageView) view.findViewById(R.id.share_twitter);
            share_twitter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        toggleProgressBarView(true);
                        AdRequestConfig.shareImageWithApp(getContext(), path, getString(R.string.app_name), "com.twitter.android");
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });

            // The generic share target has no package name and is never hidden, so at least this
            // one choice always remains.
            ImageView share_other = (ImageView) view.findViewById(R.id.share_other);
            share_other.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {
                        dismissShareDialog();
                    } catch (Exception e){
                        Logger.logException(e);
                    }

                    toggleProgressBarView(true);
                    // Unlike the other targets, only the dismiss step is inside the try, so an
                    // exception here is not caught by this listener.
                    AdRequestConfig.shareImage(getContext(), path, getString(R.string.app_name));

                }
            });

            // Each named target is shown only when its package is installed and hidden with GONE
            // otherwise, so hidden targets take no space in the layout.
            if (AppUtils.isAppInstalled(getContext(), "com.facebook.katana")) {
                shareFacebook.setVisibility(View.VISIBLE);
            } else {
                shareFacebook.setVisibility(View.GONE);
            }

            if (AppUtils.isAppInstalled(getContext(), "com.whatsapp")) {
                shareWhateup.setVisibility(View.VISIBLE);
            } else {
                shareWhateup.setVisibility(View.GONE);
            }

            if (AppUtils.isAppInstalled(getContext(), "com.instagram.android")) {
                share_instagram.setVisibility(View.VISIBLE);
            } else {
                share_instagram.setVisibility(View.GONE);
            }

            if (AppUtils.isAppInstalled(getContext(), "com.google.android.apps.plus")) {
                share_gplus.setVisibility(View.VISIBLE);
            } else {
                share_gplus.setVisibility(View.GONE);
            }

            if (AppUtils.isAppInstalled(getContext(), "com.twitter.android")) {
                share_twitter.setVisibility(View.VISIBLE);
            } else {
                share_twitter.setVisibility(View.GONE);
            }

            shareDialog = builder.create();
            shareDialog.show();

            // The colour is read from app config under APP_COLOR_THEME, defaulting to #424242. It
            // is applied after show(), because an AlertDialog's buttons are only available once it
            // has been shown.
            int textColor = Color.parseColor(AppUtils.getConfig(getContext(), "APP_COLOR_THEME", "#424242"));
            shareDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(textColor);
            shareDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(textColor);

        } catch (Exception e) {

            Logger.logException(e);

        }

    }

    /**
     * Acts only when the path names an existing regular file; for any other path nothing happens
     * and no message is shown.
     */
    public void launchSetAsChooser(String fileName) {


        try {
            File mediaFile = new File(fileName);

            if (mediaFile.isFile()) {

                // Scanning the file into the media store yields a content URI for other apps; the
                // callback is not assumed to be on the main thread, so the intent is started
                // through runOnUiThread.
                MediaScannerConnection.scanFile(getContext(), new String[] { mediaFile.toString() }, null,

                        new MediaScannerConnection.OnScanCompletedListener() {

                            @Override
                            public void onScanCompleted(String path, final Uri uri) {

                                try {
                                    getContext().runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {

                                            toggleProgressBarView(false);

                                            Logger.log(tag, "picUri : " + uri);
                                            try {

                                                // Offers the image through a chooser for apps that
                                                // accept attached data; if starting it throws, the
                                                // code falls back to a plain ACTION_VIEW of the same
                                                // URI.
                                                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                                intent.setDataAndType(uri, "image/*");
                                                intent.putExtra("mimeType", "image/*");
                                                startActivity(Intent.createChooser(intent, "Set as:"));

                                            } catch (Exception ex) {

                                                Logger.logException(ex);

                                                try {

                                                    Intent intent = new Intent();
                                                    intent.setAction(Intent.ACTION_VIEW);
                                                    intent.setDataAndType(uri, "image/*");
                                                    startActivity(intent);

                                                } catch (Exception e) {
                                                    Logger.logException(e);
                                                }

                                            }

                                        }
                                    });
                                } catch (Exception e) {
                                    Logger.logException(e);

                                    toggleProgressBarView(false);
                                    toaster.showMessage(getContext(), getString(R.string.Fail_to_load_image));
                                }


                            }
                        });

            }

        } catch (Exception e) {
            // Any failure before or while starting the scan hides the overlay and shows the
            // load-failure message.
            Logger.logException(e);

            toggleProgressBarView(false);
            toaster.showMessage(getContext(), getString(R.string.Fail_to_load_image));
        }

    }

    /**
     * Rebuilds items from storage on the handler's thread. Without permission, the list stays
     * empty and the count becomes 0. Only reload == 1 moves the view afterwards; onCreate passes
     * 0, which shows items[displayImage] when no item is shown yet.
     */
    public void reloadItems(final int reload) {

        // The work is posted rather than run inline, so when called from onCreate it runs only
        // after onCreate has returned.
        handler2.post(new Runnable() {
            @Override
            public void run() {
                // Clearing first means repeated reloads never duplicate items; itemCount is then
                // recomputed from the rebuilt list.
                items.clear();
                if(hasStoragePermission()){
                    items.addAll(AppUtils.getSavedFrames());
                }
                itemCount = items.size();
                if(reload==1){
                    navigateAfterReload();
                } else if(currentItem==null){
                    loadCurrentItem();
                }
            }
        });
    }

    /**
     * Created during construction, so it is bound to the looper of the thread that creates the
     * activity.
     */
    Handler handler2 = new Handler();

    public void brightenButtons(){

        try {

            int dimColor = Color.parseColor("#FFFFFF");

        } catch (Exception e){
            Logger.logException(e);
        }

    }

    /**
     * Callers have already checked that currentItem is non-null; only a non-empty path opens the
     * share dialog.
     */
    public void shareCurrent(){

        if(currentItem.path!=null && currentItem.path.length()>0){
            showShareDialog(getContext(), currentItem.path);
        } else {
            toaster.showMessage(getContext(), getString(R.string.Picture_not_exist_in_memory_card));  //Image not exist in memory card
        }

    }

    /**
     * Turns off the progress overlay that the share targets enabled, once control returns from
     * another activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        toggleProgressBarView(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_views);
        // Extras are read before initViews so currentItem is set when initViews decides what to
        // show. The loader is set up before initViews, because initViews may start a load right
        // away.
        readIntentExtras();
        initImageLoader();
        // Passing 0 means the reload does not navigate; it only shows items[displayImage] if no
        // item came through the intent.
        reloadItems(0);
        initViews();

        // Ad setup runs only when AppUtils.isAdEnabled returns true.
        if(AppUtils.isAdEnabled(getContext())){
            initAdView(R.id.adLayout);
            maybeShowInterstitial();
        }

    }

    @Override
    public void onDestroy(){

        try {
            // Ad views are removed before super.onDestroy(); any error is logged so that
            // super.onDestroy() still runs.
            removeAdViews(true);
        } catch (Exception e){
            Logger.logException(e);
        }

        super.onDestroy();
    }
}
