/*
 * Shows one remote image at a time full screen and lets the user step through a numbered series,
 * save the current image and hand it off. Each image URL is imageUrlPrefix from the launching
 * intent, then position, then ").jpg". Previous and next move position by one and reload the image
 * through Glide. The save buttons call saveImage, which sets up a timestamped target file and
 * starts ImageDownloadTask, and then set pendingAction. onPostExecute reads pendingAction on the
 * UI thread to choose a follow-up, and after a save the delete button removes downloadFile and
 * restores the layouts.
 */
package com.Norrilor.Estear.Photo.Editor.app.Idea;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.Norrilor.Estear.Photo.Editor.app.Activity.AdBaseActivity;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.AdRequestConfig;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.Norrilor.Estear.Photo.Editor.app.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IdeaWall extends AdBaseActivity implements View.OnClickListener {
    /**
     * Counts previous and next taps together, so every fourth tap of either kind (4, 8, 12 and so
     * on) shows an interstitial before the new image loads.
     */
    int clickCount = 0;
    ImageView downloadIconView, fullPhotoView, setWallpaperView, downloadView, shareView, previousView, nextView;


    /**
     * Shows the R.id.progress spinner while Glide fetches the URL into fullPhotoView, and hides it
     * when the image is ready or the load fails.
     */
    private void loadImage(String imageUrl) {
        final ProgressBar progressView = (ProgressBar) findViewById(R.id.progress);
        progressView.setVisibility(View.VISIBLE);
        Glide.with(getApplicationContext()).load(imageUrl).centerCrop().crossFade().listener(new RequestListener<String, GlideDrawable>() {

            @Override
            public boolean onResourceReady(GlideDrawable resource,
                             String model,
                             Target<GlideDrawable> target,
                             boolean isFirstResource,
                             boolean isFromMemoryCache)


            {
                progressView.setVisibility(View.GONE);

                // Returning false leaves Glide's normal handling in place, so the drawable still
                // reaches fullPhotoView; the listener only hides the spinner.
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

                progressView.setVisibility(View.GONE);
                return false;


            }
        }).into(fullPhotoView);

    }

    FrameLayout setWallpaperLayout, downloadLayout, deleteLayout;
    int position = 0;
    /**
     * Follow-up for the running download: 0 is none, 1 is shareImage and 2 is
     * AdRequestConfig.shareImage. onClick sets it after saveImage returns. onPostExecute is posted
     * to the UI thread, so it cannot read the value before onClick has finished.
     */
    int pendingAction = 0;

    private void checkPosition(int pos) {
        int lim;
        if (pos == 0) {
            pos = limit;
            lim = limit;
        } else
            lim = limit;

        if (pos == lim) {

        }

    }

    /**
     * Default bound. onCreate replaces it according to the first of English, Hindi, hug or love
     * that it finds in the prefix; a prefix with none of these keeps 90.
     */
    int limit = 90;
    String imageUrl;
    String imageUrlPrefix;
    /**
     * downloadFile, saveDir, savedPath and fileName describe the latest save only. Each saveImage
     * call overwrites them, so delete and the post-download follow-up act on the most recent file.
     */
    File downloadFile;
    String saveDir;
    ProgressBar progressBar;
    String savedPath;
    String fileName;

    private void saveImage(String imgLink) {

        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        saveDir = AppUtils.getSaveDirectory(getContext(), true);

        // "_0" is put before the number as it stands: position 7 gives a name ending "_07.jpg",
        // and position 12 gives one ending "_012.jpg". The seconds-resolution timestamp keeps
        // repeated saves of one image apart, unless two saves start within the same second.
        fileName = "Easter Kawaii Photo Stickers_" + timeStamp + "_0" + position + ".jpg";
        downloadFile = new File(saveDir + "/" + fileName);
        savedPath = saveDir + "/" + fileName;
        // The task reads downloadFile when it runs and savedPath and fileName when it finishes, so
        // these must be assigned before execute.
        new ImageDownloadTask().execute(imgLink);
    }

    /**
     * Downloads one URL into downloadFile, then runs whichever follow-up pendingAction asks for.
     * A failed download shows failed_to_save and runs no follow-up.
     */
    class ImageDownloadTask extends AsyncTask<String, String, String> {

        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... aurl) {
            int count;
            try {
                URL url = new URL(aurl[0]);
                URLConnection conexion = url.openConnection();
                conexion.connect();
                // This first connection supplies only the content length that the progress
                // percentage is scaled by; the bytes themselves come from openStream below.
                int lenghtOfFile = conexion.getContentLength();

                // The buffer size here is only the stream's internal buffer. Data is copied to the
                // file in 1024-byte chunks. The try closes both streams, also when a read or write
                // throws.
                try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                     // Output stream
                     OutputStream output = new FileOutputStream(downloadFile)) {

                    byte data[] = new byte[1024];
                    long total = 0;

                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                        // writing data to file
                        output.write(data, 0, count);
                    }

                    // flushing output
                    output.flush();
                }
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                // a partial file is not kept, and the error reaches onPostExecute
                downloadFile.delete();
                return e.toString();
            }

            return null;
        }

        /**
         * Published progress is ignored; only the progressBar shown in onPreExecute indicates that
         * work is going on.
         */
        protected void onProgressUpdate(String... progress) {

        }

        @Override
        protected void onPostExecute(String error) {
            progressBar.setVisibility(View.GONE);
            // A non-null result is the exception text from doInBackground. The layouts stay as
            // they were and pendingAction is left untouched.
            if (error != null) {
                permissionDialogHelper.showMessage(getContext(), getString(R.string.failed_to_save));
                return;
            }
            permissionDialogHelper.showMessage(getContext(), getString(R.string.Downloaded_successfully));
            // A saved file swaps the download button for the delete button, and the frmdelete
            // click reverses the swap.
            downloadLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.VISIBLE);
            if (savedPath != null) {
                if (pendingAction == 1) {
                    // The value is reset before the follow-up runs, so each request triggers its
                    // follow-up once.
                    pendingAction = 0;
                    com.Norrilor.Estear.Photo.Editor.app.Idea.IdeaWall.this.shareImage(savedPath);
                }


                if (pendingAction == 2) {
                    pendingAction = 0;
                    AdRequestConfig.shareImage(getContext(), savedPath, fileName);
                }

            }

        }
    }

    /**
     * Has the media scanner index the saved file so that a content Uri exists, then offers a "Set
     * as:" chooser for that Uri. If starting the chooser throws, it falls back to a plain view
     * intent. A path that is not an existing regular file does nothing and shows no message.
     */
    public void shareImage(final String imagePath) {
        try {
            File file = new File(imagePath);
            if (file.isFile()) {
                MediaScannerConnection.scanFile(com.Norrilor.Estear.Photo.Editor.app.Idea.IdeaWall.this.getContext(), new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(final String path, final Uri uri) {
                        try {
                            // The scan callback may arrive off the UI thread, so the intent is
                            // started through runOnUiThread.
                            getContext().runOnUiThread(new Runnable() {
                                public void run() {
                                    Logger.log(logTag, "picUri : " + String.valueOf(uri));
                                    try {
                                        Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                                        intent.addCategory("android.intent.category.DEFAULT");
                                        intent.setDataAndType(uri, "image/*");
                                        intent.putExtra("mimeType", "image/*");
                                        com.Norrilor.Estear.Photo.Editor.app.Idea.IdeaWall.this.startActivity(Intent.createChooser(intent, "Set as:"));
                                    } catch (Exception e) {
                                        Logger.logException(e);
                                        try {
                                            Intent intentView = new Intent();
                                            intentView.setAction(Intent.ACTION_VIEW);
                                            intentView.setDataAndType(uri, "image/*");
                                            startActivity(intentView);
                                        } catch (Exception e1) {
                                            Logger.logException(e1);
                                        }
                                    }
                                }
                            });
                        } catch (Exception e) {
                            Logger.logException(e);
                            permissionDialogHelper.showMessage(IdeaWall.this.getContext(), IdeaWall.this.getString(R.string.Fail_to_load_image));
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.logException(e);
            permissionDialogHelper.showMessage(IdeaWall.this.getContext(), IdeaWall.this.getString(R.string.Fail_to_load_image));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears Glide's in-memory cache on leaving, which releases the cached full-screen images.
        Glide.get(getApplicationContext()).clearMemory();
        this.finish();

    }

    @Override
    public void onClick(View v) {
        Logger.log("imgposition", "imgposition-PUB------>" + position);
        switch (v.getId()) {

            case R.id.img_previous:
                clickCount++;
                if ((clickCount % 4) == 0)
                    showInterstitialAd();
                checkPosition(position);
                position = position - 1;
                imageUrl = imageUrlPrefix + position + ").jpg";
                loadImage(imageUrl);
                Logger.log("imgposition", "imgposition------->" + position);
                break;
            case R.id.img_next:
                clickCount++;
                if ((clickCount % 4) == 0)
                    showInterstitialAd();
                checkPosition(position);
                position = position + 1;
                // The URL is rebuilt from the new position: from position 5, next gives the prefix
                // followed by "6).jpg".
                imageUrl = imageUrlPrefix + position + ").jpg";
                loadImage(imageUrl);
                Logger.log("imgposition", "imgposition-+------>" + position);
                break;
            case R.id.frmSetAsWallpaper:
                if (AppUtils.isNetworkAvailable(getContext())) {
                    // Set as wallpaper: saves the current image, then pendingAction 1 opens the
                    // "Set as" chooser once the file exists.
                    imageUrl = imageUrlPrefix + position + ").jpg";
                    saveImage(imageUrl);
                    pendingAction = 1;
                } else {
                    permissionDialogHelper.showDialog(getContext(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                }
                break;
            case R.id.frmDownload:
                if (AppUtils.isNetworkAvailable(getContext())) {
                    imageUrl = imageUrlPrefix + position + ").jpg";
                    saveImage(imageUrl);
                    // A plain download also clears any follow-up left by an earlier request that
                    // is still running, so neither download triggers a follow-up.
                    pendingAction = 0;
                } else {
                    permissionDialogHelper.showDialog(getContext(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                }
                break;
            case R.id.action_bar_icon_downloand:

                if (AppUtils.isNetworkAvailable(getContext())) {
                    // Action-bar save: pendingAction 2 passes the saved path and file name to
                    // AdRequestConfig.shareImage.
                    imageUrl = imageUrlPrefix + position + ").jpg";
                    saveImage(imageUrl);
                    pendingAction = 2;
                } else {
                    permissionDialogHelper.showDialog(getContext(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                }
                break;
            case R.id.frmdelete:
                // saveDir is set by the first saveImage call, so this branch only runs after at
                // least one save has started. It deletes the latest downloadFile whether or not
                // that save succeeded.
                if (saveDir != null) {
                    File f = downloadFile;
                    f.delete();
                    downloadLayout.setVisibility(View.VISIBLE);
                    deleteLayout.setVisibility(View.GONE);
                    permissionDialogHelper.showMessage(getContext(), getString(R.string.Deleted_successfully));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idea_wall);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            // position falls back to 0 when the extra is absent.
            position = extras.getInt("imgposition", 0);
            this.imageUrlPrefix = getIntent().getExtras().getString("imgurl_name");
        }
        // The checks run in this order, so a prefix containing both "English" and "love" gets 144.
        if (imageUrlPrefix.contains("English")) {
            this.limit = 144;
        } else if (imageUrlPrefix.contains("Hindi")) {
            this.limit = 60;
        } else if (imageUrlPrefix.contains("hug")) {
            this.limit = 144;
        } else if (imageUrlPrefix.contains("love")) {
            this.limit = 90;
        }
        Color.parseColor("#424242");
        Color.parseColor("#77777777");
        fullPhotoView = (ImageView) findViewById(R.id.imgFullPhoto);
        // Adds pinch-zoom and panning on the full image.
        fullPhotoView.setOnTouchListener(new ImageMatrixTouchHandler(this));
        setWallpaperView = (ImageView) findViewById(R.id.imgSetAsWallpaper);
        downloadView = (ImageView) findViewById(R.id.imgDownload);
        shareView = (ImageView) findViewById(R.id.imgShare);
        previousView = (ImageView) findViewById(R.id.img_previous);
        nextView = (ImageView) findViewById(R.id.img_next);


        downloadIconView = (ImageView) findViewById(R.id.action_bar_icon_downloand);
        // Every listener is this activity; onClick tells the views apart by id.
        downloadIconView.setOnClickListener(this);

        setWallpaperLayout = (FrameLayout) findViewById(R.id.frmSetAsWallpaper);
        downloadLayout = (FrameLayout) findViewById(R.id.frmDownload);
        deleteLayout = (FrameLayout) findViewById(R.id.frmdelete);
        deleteLayout.setOnClickListener(this);
        // The delete button stays hidden until a download succeeds.
        deleteLayout.setVisibility(View.GONE);
        nextView.setOnClickListener(this);
        previousView.setOnClickListener(this);
        setWallpaperLayout.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progress00);

        checkPosition(position);
        this.imageUrl = this.imageUrlPrefix + position + ").jpg";
        if (AppUtils.isNetworkAvailable(getContext())) {
            imageUrl = imageUrlPrefix + position + ").jpg";
            loadImage(this.imageUrl);
        } else {
            permissionDialogHelper.showDialog(getContext(), getString(R.string.connection_title), getString(R.string.connection_not_available));
        }


        // No save has happened yet; saveImage sets savedPath before any task starts.
        savedPath = null;

        // The network is checked again here instead of reusing the earlier result, and the banner
        // and interstitial are set up only when a connection exists.
        if (AppUtils.isNetworkAvailable(getContext())) {
            initAdView(R.id.adLayout);
            maybeShowInterstitial();
        }


    }
}
