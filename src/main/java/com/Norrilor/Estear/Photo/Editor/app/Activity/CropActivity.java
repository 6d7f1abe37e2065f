/*
 * Lets the user crop one image, named by a file path in the "image_uri" extra, with a free or
 * fixed-ratio frame, then saves and hands on the result. onCreate reads the path and sets up the
 * views, and loadSourceImage has the media scanner turn the path into a content Uri that the crop
 * view loads. Done starts an AsyncTask that writes a PNG to the app's files directory and copies
 * it to the public Pictures folder. It then either returns the private path to a caller awaiting a
 * result or opens MagicActivity with the public path. The fields croppedFile and outputPath carry
 * those paths between the task and saveCroppedImage.
 */
package com.Norrilor.Estear.Photo.Editor.app.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.Norrilor.Estear.Photo.Editor.app.R;
import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class CropActivity extends AdBaseActivity {

    /**
     * Holds the loaded image and the current frame; the ratio buttons change its mode and
     * saveCroppedImage reads its cropped bitmap.
     */
    private CropImageView cropView;
    private TextView freeCropButton;
    private TextView crop11Button;
    private TextView crop43Button;
    private TextView crop169Button;
    private TextView crop34Button;
    private TextView crop916Button;

    Button doneButton;
    /**
     * Path handed to MagicActivity: the public Pictures copy, or the private file when that copy
     * fails; only saveCroppedImage sets it.
     */
    String outputPath;
    /**
     * Private PNG target in the app's files directory; doInBackground assigns it before calling
     * saveCroppedImage, which writes to it.
     */
    File croppedFile;
    String tag = getClass().getSimpleName();
    /**
     * Source file path from the launching Intent; it stays null when the extra is missing.
     */
    private String imageUri;

    /**
     * Copies source byte for byte into destination, creating missing parent folders and the file
     * first; FileOutputStream opens the destination empty, so old content is replaced. Both
     * channels are closed in the finally block, and an IOException from any step reaches the
     * caller.
     */
    public static void copyFile(File source, File destination) throws IOException {
        FileChannel in = null;
        FileChannel out = null;
        if (!destination.getParentFile().exists())
            destination.getParentFile().mkdirs();

        if (!destination.exists()) {
            destination.createNewFile();
        }

        try {
            in = new FileInputStream(source).getChannel();
            out = new FileOutputStream(destination).getChannel();
            // Transfers from position 0 for the source's full size, read once before the copy.
            out.transferFrom(in, 0, in.size());
        } finally {
            if (in != null)
                in.close();
            if (out != null)
                out.close();
        }
    }

    /**
     * Reads the source path from the "image_uri" extra; a missing, null or empty value makes the
     * activity finish.
     */
    private void readImageUri() {

        Bundle mBundle = getIntent().getExtras();

        if (mBundle != null && mBundle.containsKey("image_uri")) {
            imageUri = mBundle.getString("image_uri");

            Logger.log(tag, "file_path:" + imageUri);
        }

        if (imageUri == null || imageUri.length() == 0) {
            Logger.log(tag, "finish!!!");
            // finish() only schedules the close, so onCreate still goes on to initViews; there a
            // null path makes new File throw and loadSourceImage shows the load failure, while an
            // empty path fails the isFile check.
            finish();
        }

    }

    /**
     * Binds Done and the six ratio buttons to the one shared listener and starts the crop view in
     * square mode with handles always shown and guides on touch. It then begins loading the image,
     * so it must run after readImageUri.
     */
    private void initViews() {

        doneButton = (Button) findViewById(R.id.btn_done);
        doneButton.setOnClickListener(cropClickListener);

        cropView = (CropImageView) findViewById(R.id.cropimageview);
        // initial settings
        cropView.setCropMode(CropImageView.CropMode.SQUARE);

        cropView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);

        cropView.setGuideShowMode(CropImageView.ShowMode.SHOW_ON_TOUCH);

        cropView.setFrameColor(ContextCompat.getColor(getContext(), R.color.frame));
        cropView.setHandleColor(ContextCompat.getColor(getContext(), R.color.handle));
        cropView.setGuideColor(ContextCompat.getColor(getContext(), R.color.guide));

        freeCropButton = (TextView) findViewById(R.id.free_crop_btn);
        crop11Button = (TextView) findViewById(R.id.crop_11_btn);
        crop43Button = (TextView) findViewById(R.id.crop_43_btn);
        crop169Button = (TextView) findViewById(R.id.crop_169_btn);
        crop34Button = (TextView) findViewById(R.id.crop_34_btn);
        crop916Button = (TextView) findViewById(R.id.crop_916_btn);

        freeCropButton.setOnClickListener(cropClickListener);
        crop11Button.setOnClickListener(cropClickListener);
        crop43Button.setOnClickListener(cropClickListener);
        crop169Button.setOnClickListener(cropClickListener);
        crop34Button.setOnClickListener(cropClickListener);
        crop916Button.setOnClickListener(cropClickListener);
        // Loading starts last, once the crop view is configured and the listener attached.
        loadSourceImage();
    }

    /**
     * Writes the crop view's current cropped bitmap as PNG into croppedFile, has AppUtils scan it,
     * then copies it to a timestamped public file. It returns the private path whatever happens to
     * the copy, while outputPath gets the public path or, on a failed copy, the private one.
     */
    private String saveCroppedImage() {
        Bitmap cropped = cropView.getCroppedBitmap();

        try {
            FileOutputStream out = new FileOutputStream(croppedFile);
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        AppUtils.scanFile(getContext(), croppedFile);
        Logger.log(tag, "crop_path:" + croppedFile.getAbsolutePath());

        // outputPath is the value passed on to a new MagicActivity. The name uses seconds, so 5432100 ms
        // gives "cropped_5432.png", and two saves within the same second share a name.
        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Easter Kawaii Photo Stickers/cropped_" + System.currentTimeMillis() / 1000 + ".png";

        // copyFile creates the "Easter Kawaii Photo Stickers" folder and the file when they are
        // missing.
        File dst = new File(outputPath);
        try {
            copyFile(croppedFile, dst);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            // The public copy failed, so the editor opens the private copy instead.
            outputPath = croppedFile.getAbsolutePath();
        }


        return croppedFile.getAbsolutePath();

    }

    /**
     * One listener serves Done and all six ratio buttons, telling them apart by comparing the
     * clicked view with the stored fields.
     */
    View.OnClickListener cropClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // When storage permission is missing, a request is made and the click does nothing else.
            boolean permissionMissing = !hasStoragePermission();
            if (permissionMissing) {
                requestStoragePermission(AppConstants.REQUEST_STORAGE_PERMISSION);
            }

            if (!permissionMissing) {
                // The save runs off the UI thread, so PNG encoding and copying don't block the
                // screen while the progress bar shows.
                if (v == doneButton) {
                    try {
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                //showing the progress dialog
                                toggleProgressBarView(true);
                            }

                            @Override
                            protected Void doInBackground(Void... voids) {
                                try {

                                    // Seconds name this file too: 12345678 ms gives
                                    // "cropped_12345.png" in the app's files directory, so a
                                    // second save in the same second writes to the same file.
                                    long cTime = System.currentTimeMillis() / 1000;
                                    croppedFile = new File(getFilesDir(), "cropped_" + cTime + ".png");
                                    String croppedPath = saveCroppedImage();

                                    // getCallingActivity is non-null only when this activity was
                                    // started for a result.
                                    if (getCallingActivity() != null) {
                                        // Started for a result (MagicActivity's crop): the path
                                        // goes back under "cropp_path".
                                        setResult(RESULT_OK, new Intent().putExtra("cropp_path", croppedPath));
                                    } else {
                                        Intent intent = new Intent(getApplicationContext(), MagicActivity.class);
                                        intent.putExtra("image_uri", outputPath);
                                        startActivity(intent);
                                    }
                                    finish();
                                } catch (Exception ex) {
                                    Logger.logException(getContext(), "cropped_", ex);
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void s) {
                                super.onPostExecute(s);
                                //hiding the progress dialog
                                toggleProgressBarView(false);

                                // A successful save has already finished the activity; a failed
                                // one keeps the crop on screen and says so.
                                if (!isFinishing()) {
                                    permissionDialogHelper.showMessage(getContext(), getString(R.string.failed_to_save));
                                }
                            }
                        }.execute();
                    } catch (Exception ex) {
                        Logger.logException(getContext(), "cropped_", ex);
                    }
                } else if (v == freeCropButton) {
                    try {
                        cropView.setCropMode(CropImageView.CropMode.FREE);
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                } else if (v == crop11Button) {
                    try {
                        cropView.setCropMode(CropImageView.CropMode.SQUARE);
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                } else if (v == crop43Button) {

                    try {
                        cropView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                } else if (v == crop169Button) {

                    try {
                        cropView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }

                } else if (v == crop34Button) {

                    try {
                        cropView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }

                }

                // A separate if rather than another else-if; since the clicked view matches at
                // most one button, it acts as the last branch.
                if (v == crop916Button) {
                    try {
                        cropView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }
            }
        }
    };

    /**
     * Scans the file to obtain a content Uri and then loads that Uri into the crop view. The
     * progress bar is hidden by the load callbacks, or with a failure message when there is no
     * file, no Uri or an exception.
     */
    private void loadSourceImage() {
        Logger.log(tag, "file_path:" + imageUri);
         
            try {
                toggleProgressBarView(true);

                final File imageFile = new File(imageUri);

                // Only an existing regular file is scanned. Otherwise nothing is loaded and the
                // failure is shown.
                if (imageFile.isFile()) {

                    // The scanner reports the path and a content Uri through this callback; the
                    // code moves to the UI thread with runOnUiThread before touching the crop view
                    // or the progress bar.
                    MediaScannerConnection.scanFile(getContext(), new String[]{imageFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {

                        @Override
                        public void onScanCompleted(final String path, final Uri uri) {

                            // With a null uri nothing is loaded and the failure is shown.
                            if (uri != null) {
                                try {
                                    getContext().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Logger.log(tag, "picUri : " + String.valueOf(uri));

                                            try {
                                                // The load callbacks hide the progress bar; an
                                                // exception thrown by startLoad itself is only
                                                // logged.
                                                cropView.startLoad(uri, new LoadCallback() {
                                                    @Override
                                                    public void onError() {
                                                        toggleProgressBarView(false);

                                                        permissionDialogHelper.showMessage(getContext(), getString(R.string.Fail_to_load_image));
                                                    }

                                                    @Override
                                                    public void onSuccess() {
                                                        toggleProgressBarView(false);
                                                    }
                                                });
                                            } catch (Exception e) {
                                                Logger.logException(getContext(), tag, e);
                                            }
                                        }
                                    });
                                } catch (Exception ex) {

                                    Logger.logException(getContext(), tag, ex);
                                    toggleProgressBarView(false);

                                    permissionDialogHelper.showMessage(getContext(), getString(R.string.Fail_to_load_image));
                                }
                            } else {
                                getContext().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        toggleProgressBarView(false);
                                        permissionDialogHelper.showMessage(getContext(), getString(R.string.Fail_to_load_image));
                                    }
                                });
                            }
                        }
                    });
                } else {
                    toggleProgressBarView(false);
                    permissionDialogHelper.showMessage(getContext(), getString(R.string.Fail_to_load_image));
                }
            } catch (Exception e) {
                Logger.logException(getContext(), tag, e);
                toggleProgressBarView(false);

                permissionDialogHelper.showMessage(getContext(), getString(R.string.Fail_to_load_image));
            }
        
    }


    /**
     * Any returned result hides the progress bar, whatever its request or result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        toggleProgressBarView(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop);

        // The path must be read before initViews, which starts loading it.
        readImageUri();

        initViews();

        // The banner and interstitial are set up only when AppUtils reports ads as enabled.
        if(AppUtils.isAdEnabled(getContext())) {
            initAdView(R.id.adLayout);
            maybeShowInterstitial();
        }
    }

    @Override
    public void onDestroy() {
        // Ad cleanup failures are logged, so super.onDestroy still runs.
        try {
            removeAdViews(true);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        super.onDestroy();
    }

}
