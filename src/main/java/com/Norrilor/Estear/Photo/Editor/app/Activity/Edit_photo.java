/*
 * Editing screen that shows a chosen photo, lets the user place stickers over it, and renders the
 * result to a file that is handed to CropActivity. onCreate reads the "image_uri" extra and
 * registers a receiver for "ACTION_DASH". It also starts a background job that copies the
 * "sticker" assets into AdRequestConfig.storagePath and then unzips the sticker archive there.
 * Category buttons open StickerList with asset-folder extras, and the celebrity button opens an
 * emoji picker that starts StikerEdit. Sticker paths that arrive by broadcast are decoded through
 * the image loader and added as StickerView children of canvasLayout, and activeSticker tracks the
 * one in edit mode. Any button click sets hasUnsavedChanges, which makes Back show a save/discard
 * dialog.
 */
package com.Norrilor.Estear.Photo.Editor.app.Activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.Norrilor.Estear.Photo.Editor.app.R;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.AdRequestConfig;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.ItemSpacingDecoration;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.view.StickerView;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.touch.ImageTouchListener;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.touch.TouchCallback;
import com.Norrilor.Estear.Photo.Editor.app.adapter.EmojiAdapter;
import com.Norrilor.Estear.Photo.Editor.app.model.SelectableTitle;
import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Edit_photo extends AdBaseActivity implements View.OnClickListener {

    /**
     * imagePath is filled from the intent. stickerFolder names both the directory created under
     * the storage path and the archive stickerFolder + ".zip". assetFolder is the asset directory
     * that copyAssets lists, and both hold "sticker".
     */
    String imagePath, stickerFolder = "sticker", assetFolder = "sticker",
            zipPath, storageDir;
    ImageView mainImage, nextButton, celebrityButton, menButton, womenButton, kidsButton, otherButton, lockButton;
    RelativeLayout mainFrame, canvasLayout;

    /**
     * True means mainImage has no touch listener, so the photo stays put. lockClickListener flips
     * it, and the screen starts locked.
     */
    boolean isLocked = true;
    /**
     * Set by every onClick and by the dialog's Save button. While true, Back opens showSaveDialog
     * instead of leaving the screen.
     */
    boolean hasUnsavedChanges = false;

    /**
     * Kept so dismissSaveDialog can close a previous dialog before showSaveDialog builds a new
     * one.
     */
    private AlertDialog saveDialog;
    /**
     * Set from the picked emoji's asset path; in this class it is only printed.
     */
    Uri stickerUri;
    /**
     * jpegQuality, imageFormat and tempName are passed unchanged to AppUtils.saveBitmap by
     * SaveFilesTask.
     */
    private int jpegQuality = 100;
    private String imageFormat = "png", tempName = "temp";

    /**
     * The sticker currently in edit mode, or null until the first sticker is added.
     * setActiveSticker and the onEdit callback keep at most one sticker in edit mode.
     */
    private StickerView activeSticker;


    /**
     * Full-screen emoji picker. showStickerDialog dismisses and replaces it each time it runs.
     */
    private Dialog stickerDialog;


    /**
     * Assigned only by initImageLoader, which stickerReceiver calls before loadStickerImage;
     * loadStickerImage dereferences it without a check.
     */
    ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_photo);

        // Started first so the emoji lists can fill on a worker thread before the user opens the
        // picker.
        loadEmojiList();
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_uri")) {

            imagePath = getIntent().getExtras().getString("image_uri");

            Logger.log(logTag, "file_path:" + imagePath);

        } else {
            finish();
        }

        // Paired with unregisterStickerReceiver in onDestroy; without it, sticker broadcasts would
        // not reach this screen.
        registerStickerReceiver();

        canvasLayout = (RelativeLayout) findViewById(R.id.canvasView);


        lockButton = (ImageView) findViewById(R.id.img_lock);
        lockButton.setOnClickListener(lockClickListener);

        // unzip uses storageDir as its destination. The plain concatenation assumes storagePath
        // ends with a separator: with "/x/", zipPath becomes "/x/sticker.zip".
        storageDir = AdRequestConfig.storagePath;
        zipPath = AdRequestConfig.storagePath + stickerFolder + ".zip";

        // Creates the sticker directory, including missing parents, when it does not exist yet.
        File sticker = new File(AdRequestConfig.storagePath + stickerFolder);
        if (!sticker.isDirectory()) {
            sticker.mkdirs();
        }


        mainFrame = (RelativeLayout) findViewById(R.id.layout_main_frame);
        // Touches on the frame go through ImageTouchListener to touchCallback, which clears the
        // sticker selection.
        mainFrame.setOnTouchListener(new ImageTouchListener(touchCallback));


        celebrityButton = (ImageView) findViewById(R.id.img_celebrity);

        mainImage = (ImageView) findViewById(R.id.img_main);
        mainImage.setOnClickListener(this);

        menButton = (ImageView) findViewById(R.id.img_men);
        womenButton = (ImageView) findViewById(R.id.img_women);
        kidsButton = (ImageView) findViewById(R.id.img_kids);
        otherButton = (ImageView) findViewById(R.id.img_other);
        nextButton = (ImageView) findViewById(R.id.img_next);


        // Loading Image in ImageView
        Glide.with(getContext()).load(imagePath).into(mainImage);


        celebrityButton.setOnClickListener(this);
        menButton.setOnClickListener(this);
        womenButton.setOnClickListener(this);
        kidsButton.setOnClickListener(this);
        otherButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // onResume runs this same block, and onResume always follows onCreate, so on first start
        // both ad calls run twice.
        if (AppUtils.isAdEnabled(getContext())) {
            initAdView(R.id.adLayout);
            maybeShowInterstitial();
        }


        // Starts the copy-then-unzip pipeline described on copyAssetsAndUnzip.
        copyAssetsAndUnzip();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onCreate registered; any exception from it is only
        // printed.
        unregisterStickerReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (AppUtils.isAdEnabled(getContext())) {
            initAdView(R.id.adLayout);
            maybeShowInterstitial();
        }
    }

    /**
     * Toggles whether the photo can be dragged. Unlocking attaches a new ImageTouchListener to
     * mainImage, and locking removes it by setting null. The current sticker is always deselected
     * first.
     */
    View.OnClickListener lockClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            deselectSticker();

            if (view == lockButton) {
                if (isLocked) {
                    isLocked = false;
                    lockButton.setImageResource(R.drawable.btn_unlock);
                    mainImage.setOnTouchListener(new ImageTouchListener(touchCallback));
                } else {
                    isLocked = true;
                    lockButton.setImageResource(R.drawable.btn_lock);
                    mainImage.setOnTouchListener(null);
                }
            }
        }
    };
    /**
     * Every touch event clears the sticker selection. The branches for down, up and move are
     * empty, so the action type changes nothing.
     */
    TouchCallback touchCallback = new TouchCallback() {
        @Override
        public void onTouch(View view, MotionEvent event) {
            deselectSticker();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

            }
            if (event.getAction() == MotionEvent.ACTION_UP) {

            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {

            }
        }
    };

    /**
     * Renders a layout to a bitmap on a worker thread and saves it. On a non-empty path it opens
     * CropActivity with that path as "image_uri". The progress bar is shown in onPreExecute and
     * hidden in onPostExecute.
     */
    private class SaveFilesTask extends AsyncTask<RelativeLayout, Void, String> {
        /**
         * The only caller in this class passes true and false; these fields are not read in the
         * shown code.
         */
        final boolean launchCrop, deleteSource;

        public SaveFilesTask(boolean launchCrop, boolean deleteSource)
        {
            this.launchCrop = launchCrop;
            this.deleteSource = deleteSource;
        }

        /**
         * Renders the given layout to a bitmap and saves it.
         *
         * @param layouts the layout to render
         * @return path of the saved image, or `null` if saving failed.
         */
        @Override
        protected String doInBackground(RelativeLayout... layouts)
        {
            String savedPath = null;

            try {

               // layouts[0] must be given, and the view is rendered as currently laid out. A null
               // bitmap skips saving and leaves savedPath null.
               Bitmap renderedBitmap = AppUtils.getBitmapFromView(layouts[0]);

                if (renderedBitmap != null) {
                    savedPath = AppUtils.saveBitmap(getContext(), renderedBitmap, tempName, jpegQuality, imageFormat);
                }

            }catch (Exception e) {
                // Any failure while rendering or saving ends with a null result, which
                // onPostExecute turns into the failed_to_save toast.
                Logger.logException(getContext(), "SaveFilesTask", e); // NON-NLS
            }

            return savedPath;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            toggleProgressBarView(true);
        }

        /**
         * @param savedPath path of the saved image, or `null` if saving failed.
         */
        @Override
        protected void onPostExecute(String savedPath)
        {
            super.onPostExecute(savedPath);

            try {

                // Hidden before the branch, so the spinner goes away in every outcome.
                toggleProgressBarView(false);

                // Only a non-empty path opens the crop screen. A null result opens nothing and
                // shows the same toast as an exception raised while starting the activity.
                if (savedPath != null && savedPath.length() != 0) {

                    Intent i = new Intent(getApplicationContext(), CropActivity.class);
                    i.putExtra("image_uri", savedPath);
                    startActivity(i);

                } else {
                    Toast.makeText(getContext(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                Toast.makeText(getContext(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                Logger.logException(e);
            }
        }
    }


    /**
     * Clears edit mode on the active sticker. It does nothing when no sticker has been added, and
     * it leaves activeSticker set.
     */
    public void deselectSticker() {
        if (this.activeSticker != null) {
            this.activeSticker.setInEdit(false);
        }
    }

    /**
     * Shows a cancelable save/discard dialog after closing any earlier one. Save clears nothing
     * and keeps the user here, while Discard closes the activity. Button colours are set after
     * show(), because AlertDialog.getButton returns the buttons only once the dialog has been
     * shown.
     */
    public void showSaveDialog()
    {
        try {

            dismissSaveDialog();

            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(getContext()));

            builder.setTitle(R.string.save_changes);
            builder.setMessage(R.string.save_changes_msg);
            builder.setCancelable(true);

            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    try {
                        if (dialog != null) dialog.dismiss();
                        // This handler writes no file; it keeps the flag set and stays on the
                        // screen, so the next Back shows the dialog again.
                        hasUnsavedChanges = true;
                        Toast.makeText(getApplicationContext(),"GO Ahed" , Toast.LENGTH_SHORT).show();

                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });

            builder.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    try {
                        if (dialog != null) dialog.dismiss();
                        // Closes this screen without saving anything.
                        getContext().finish();

                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });

            saveDialog = builder.create();
            saveDialog.show();

            // Theme colour comes from the "APP_COLOR_THEME" config with "#424242" as the fallback.
            // A value that Color.parseColor cannot read throws, and the outer catch logs it after
            // the dialog is already showing.
            int dialogColor = Color.parseColor(AppUtils.getConfig(getContext(), "APP_COLOR_THEME", "#424242"));

            Button b = saveDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            b.setTextColor(getResources().getColor(R.color.txt_light_gray));
            b = saveDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            b.setTextColor(dialogColor);


        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Dismisses a showing dialog, cancels it and clears the field, so a second call does nothing.
     */
    private void dismissSaveDialog()
    {
        try {

            if (saveDialog != null) {

                if (saveDialog.isShowing()) {
                    saveDialog.dismiss();
                }

                saveDialog.cancel();
                saveDialog = null;
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Back always clears the sticker selection first, then either asks about saving or leaves
     * through the default handling.
     */
    @Override
    public void onBackPressed()
    {
        deselectSticker();
        if (hasUnsavedChanges)
        {
            showSaveDialog();
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * Every click on a registered button, img_main included, marks the photo as changed, clears
     * the selection and gives the ad helpers a turn before the per-button action runs.
     */
    @Override
    public void onClick(View view) {
        hasUnsavedChanges = true;
        deselectSticker();

        showInterstitial();
        rotateAd();

        switch (view.getId()) {

            case R.id.img_next:
                try {
                    // Renders mainFrame, the frame holding the photo and the sticker canvas as
                    // displayed, on a background task.
                    new SaveFilesTask(true, false).execute(mainFrame);
                } catch (Exception e) {
                    Logger.logException(e);
                }
                break;
            case R.id.img_main:
                deselectSticker();
                break;
            case R.id.img_celebrity:
                deselectSticker();
                showStickerDialog(getContext());
                break;
            case R.id.img_men:
                // StickerList receives a category key in "c" and twenty folder slots "c1" to
                // "c20". Men fill sixteen slots with asset folders, and the rest carry the
                // "NO/NO/NO" marker.
                Intent intent1 = new Intent(this.getApplicationContext(), StickerList.class);
                intent1.putExtra("c", "one");
                intent1.putExtra("c1", "sticker/men/hair_style/");
                intent1.putExtra("c2", "sticker/men/mustache/");
                intent1.putExtra("c3", "sticker/men/beard/");
                intent1.putExtra("c4", "sticker/men/goggles/");
                intent1.putExtra("c5", "sticker/men/caps/");
                intent1.putExtra("c6", "sticker/men/turben/");
                intent1.putExtra("c7", "sticker/men/tie/");
                intent1.putExtra("c8", "sticker/men/eye_lence/");
                intent1.putExtra("c9", "sticker/men/suit/");
                intent1.putExtra("c10", "sticker/men/jacket/");
                intent1.putExtra("c11", "sticker/men/kurta/");
                intent1.putExtra("c12", "sticker/men/shirt/");
                intent1.putExtra("c13", "sticker/men/sherwani/");
                intent1.putExtra("c14", "sticker/men/tshirt/");
                intent1.putExtra("c15", "sticker/men/police_suit/");
                intent1.putExtra("c16", "sticker/men/six_pack/");
                intent1.putExtra("c17", "NO/NO/NO");
                intent1.putExtra("c18", "NO/NO/NO");
                intent1.putExtra("c19", "NO/NO/NO");
                intent1.putExtra("c20", "NO/NO/NO");
                startActivity(intent1);

                break;
            case R.id.img_women:
                // Women fill eighteen folder slots; "c19" and "c20" carry the "NO/NO/NO" marker.
                Intent intent2 = new Intent(this.getApplicationContext(), StickerList.class);
                intent2.putExtra("c", "two");
                intent2.putExtra("c1", "sticker/women/hairstyle/");
                intent2.putExtra("c2", "sticker/women/flower_crown/");
                intent2.putExtra("c3", "sticker/women/gold_crown/");
                intent2.putExtra("c4", "sticker/women/chain/");
                intent2.putExtra("c5", "sticker/women/neckless/");
                intent2.putExtra("c6", "sticker/women/bindi/");
                intent2.putExtra("c7", "sticker/women/eyebrow/");
                intent2.putExtra("c8", "sticker/women/eyelashes/");
                intent2.putExtra("c9", "sticker/women/earing/");
                intent2.putExtra("c10", "sticker/women/piercing/");
                intent2.putExtra("c11", "sticker/women/lips/");
                intent2.putExtra("c12", "sticker/women/caps/");
                intent2.putExtra("c13", "sticker/women/goggles/");
                intent2.putExtra("c14", "sticker/women/short_dress/");
                intent2.putExtra("c15", "sticker/women/long_dress/");
                intent2.putExtra("c16", "sticker/women/shari/");
                intent2.putExtra("c17", "sticker/women/sweatshirt/");
                intent2.putExtra("c18", "sticker/women/tshirt/");
                intent2.putExtra("c19", "NO/NO/NO");
                intent2.putExtra("c20", "NO/NO/NO");
                startActivity(intent2);

                break;
            case R.id.img_kids:

                Intent intent3 = new Intent(this.getApplicationContext(), StickerList.class);
                // Kids send only "sticker_type" with "kid" and no folder slots.
                intent3.putExtra("sticker_type", "kid");
                startActivity(intent3);


                break;
            case R.id.img_other:
                // Other fills ten folder slots; "c11" to "c20" carry the "NO/NO/NO" marker.
                Intent intent4 = new Intent(this.getApplicationContext(), StickerList.class);
                intent4.putExtra("c", "three");
                intent4.putExtra("c1", "sticker/other/birthday/");
                intent4.putExtra("c2", "sticker/other/love/");
                intent4.putExtra("c3", "sticker/other/monstar/");
                intent4.putExtra("c4", "sticker/other/text/");
                intent4.putExtra("c5", "sticker/other/dogy_face/");
                intent4.putExtra("c6", "sticker/other/emoji/");
                intent4.putExtra("c7", "sticker/other/flower/");
                intent4.putExtra("c8", "sticker/other/creackers/");
                intent4.putExtra("c9", "sticker/other/animal/");
                intent4.putExtra("c10", "sticker/other/girl/");
                intent4.putExtra("c11", "NO/NO/NO");
                intent4.putExtra("c12", "NO/NO/NO");
                intent4.putExtra("c13", "NO/NO/NO");
                intent4.putExtra("c14", "NO/NO/NO");
                intent4.putExtra("c15", "NO/NO/NO");
                intent4.putExtra("c16", "NO/NO/NO");
                intent4.putExtra("c17", "NO/NO/NO");
                intent4.putExtra("c18", "NO/NO/NO");
                intent4.putExtra("c19", "NO/NO/NO");
                intent4.putExtra("c20", "NO/NO/NO");

                startActivity(intent4);

                break;

        }
    }

    /**
     * Holds the same StickerView objects that addStickerView places in canvasLayout. A sticker's
     * delete callback removes it from both.
     */
    ArrayList<View> stickerViews = new ArrayList<View>();

    /**
     * Only broadcasts whose action string is exactly "ACTION_DASH" reach stickerReceiver.
     */
    private void registerStickerReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter("ACTION_DASH");
            // Registering it with Activity
            registerReceiver(stickerReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterStickerReceiver() {
        try {
            unregisterReceiver(stickerReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles "ACTION_DASH" broadcasts carrying "sticker_path". initImageLoader must run before
     * loadStickerImage, because that is the only place imageLoader is assigned. A broadcast
     * without the extra is ignored.
     */
    BroadcastReceiver stickerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_DASH")) {
                Bundle b = intent.getExtras();

                if (b != null && b.containsKey("sticker_path")) {

                    initImageLoader();

                    String sticker_path = b.getString("sticker_path");
                    Logger.log(logTag, "sticker_path:--NEW " + sticker_path);
                    loadStickerImage(sticker_path);
                }

            }

        }
    };

    /**
     * Both lists get identical entries in the same order. The picker adapter shows emojiItemsCopy,
     * while its click handler indexes emojiItems by the same position, so the two must stay
     * aligned.
     */
    ArrayList<SelectableTitle> emojiItems = new ArrayList<>();
    ArrayList<SelectableTitle> emojiItemsCopy = new ArrayList<>();

    private void loadEmojiList() {

        new AsyncTask<Void, String, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    // Each list() result replaces the previous one, so the entries built below
                    // come from the final "emoji1" listing. An IOException from any folder skips
                    // rebuilding both lists.
                    String[] emojiNames = getAssets().list("emoji1");

                    emojiNames = getAssets().list("emoji2");

                    emojiNames = getAssets().list("emoji3");

                    emojiNames = getAssets().list("emoji4");

                    emojiNames = getAssets().list("emoji5");

                    emojiNames = getAssets().list("emoji1");
                    // Each title is an asset-relative path such as "emoji1/" plus the file name.
                    // showStickerDialog later prefixes it with "/android_asset/".
                    emojiItems.clear();
                    for (String name : emojiNames) {
                        SelectableTitle t = new SelectableTitle();
                        t.title = "emoji1/" + name;

                        emojiItems.add(t);
                    }

                    emojiItemsCopy.clear();
                    for (String name : emojiNames) {
                        SelectableTitle t = new SelectableTitle();
                        t.title = "emoji1/" + name;

                        emojiItemsCopy.add(t);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void results) {
                finishLoad(results);
            }

            void finishLoad(Void results) {
                super.onPostExecute(results);
            }
        }.execute();
    }

    /**
     * Takes edit mode from the previous sticker and gives it to v, keeping at most one sticker in
     * edit mode. A null v throws inside the try and is only logged.
     */
    private void setActiveSticker(StickerView v) {
        try {

            if (activeSticker != null) {
                activeSticker.setInEdit(false);
            }

            activeSticker = v;
            activeSticker.setInEdit(true);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the count actually read. It
     * closes neither stream; the caller owns both.
     */
    private void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Startup pipeline. Asset files are copied into storagePath, then finishCopy starts
     * unzipStickerArchive, which unzips zipPath and deletes it. The progress bar turned on
     * here is turned off only in finishUnzip, so it stays visible through both tasks.
     */
    private void copyAssetsAndUnzip() {

        new AsyncTask<Void, String, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Logger.log(logTag, "##COPYAZIP");
                toggleProgressBarView(true);
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    // Failures are logged rather than thrown, so onPostExecute still runs and the
                    // unzip stage starts even when the copy failed.
                    copyAssets();

                } catch (Exception e) {
                    Logger.logException(e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                finishCopy(result);
            }

            void finishCopy(Void results) {
                Logger.log(logTag, "##extractZIP START");
                unzipStickerArchive();
            }
        }.execute();

    }

    /**
     * Copies each entry listed under the "sticker" asset folder flat into storagePath under its
     * own name, replacing any existing file. An asset named sticker.zip therefore lands exactly at
     * zipPath, which unzipStickerArchive reads next. A failure on one file is logged, and the loop
     * moves on to the next.
     */
    private void copyAssets() {
        AssetManager assetManager = getAssets();
        String[] files = null;
        try {

            files = assetManager.list(assetFolder);

        } catch (IOException e) {
            Log.e("tag", e.getMessage());
        }
        for (String filename : files) {
            InputStream in = null;
            OutputStream out = null;
            System.out.println("File name => " + filename);
            try {

                in = assetManager.open(assetFolder + "/" + filename);

                Log.e(logTag, "assets Path : " + assetFolder + "/" + filename);
                // The destination is storagePath plus the bare asset name, so the asset subfolder
                // is not kept in the output path.
                out = new FileOutputStream(AdRequestConfig.storagePath + filename);
                copyStream(in, out);
                in.close();
                in = null;
                out.flush();
                out.close();
                out = null;

            } catch (Exception e) {
                Log.e(logTag, e.getMessage());
            } finally {
                // Streams a failure left open are closed here; on success both are null.
                try {
                    if (in != null)
                        in.close();
                    if (out != null)
                        out.close();
                } catch (IOException e) {
                    Log.e(logTag, e.getMessage());
                }
            }
        }
    }

    /**
     * Fetches the ImageLoader singleton into the field; a failure leaves the field as it was.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {

            Logger.logException(e);
        }
    }

    /**
     * Rebuilds the full-screen emoji picker each time. It shows a two-column grid, with half of
     * inline_padding on the left and right edges plus the spacing decoration between items.
     * Tapping an item opens StikerEdit and closes the picker, and the back image closes it without
     * choosing.
     */
    public void showStickerDialog(Context context) {
        if (stickerDialog != null) {
            stickerDialog.dismiss();
            stickerDialog = null;
        }

        stickerDialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        stickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        stickerDialog.setContentView(R.layout.dialog_sticker);
        stickerDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        stickerDialog.setCanceledOnTouchOutside(false);
        RecyclerView recyclerView = (RecyclerView) stickerDialog.findViewById(R.id.recyclerViewEmojie);

        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new ItemSpacingDecoration(getResources().getDimensionPixelSize(R.dimen.inline_padding)));
        recyclerView.setPadding(getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0, getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0);
        EmojiAdapter adapter = new EmojiAdapter(this, this.emojiItemsCopy);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new EmojiAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position comes from the adapter over emojiItemsCopy but indexes emojiItems.
                // Both hold the same entries, so position 3 resolves to "/android_asset/" plus the
                // fourth "emoji1/..." title in either list.
                stickerUri = Uri.parse("/android_asset/"+emojiItems.get(position).title);

                String stickerPath ="/android_asset/"+emojiItems.get(position).title;
                System.out.println("stiker_path--------1"+stickerUri.toString());

                try {
                    Intent i = new Intent(getApplicationContext(), StikerEdit.class);
                    i.putExtra("sticker_path", stickerPath);
                    // The picker is dismissed only after startActivity returns; if starting
                    // StikerEdit throws, it stays open and the error is logged.
                    startActivity(i);
                    stickerDialog.dismiss();

                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });


        ImageView imgBack = (ImageView) stickerDialog.findViewById(R.id.imgBack);
        imgBack.setImageResource(R.drawable.ic_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stickerDialog.dismiss();
            }
        });
        stickerDialog.show();
    }

    /**
     * Ignores a null bitmap. Otherwise it wraps the bitmap in a StickerView that fills
     * canvasLayout, is centred and is added last so it draws above earlier stickers. It records
     * the view in stickerViews and makes it the active sticker.
     */
    public void addStickerView(Bitmap emoji_sticker) {

        if (emoji_sticker != null) {
            try {

                final StickerView stickerView = new StickerView(this);
                stickerView.setBitmap(emoji_sticker);
                stickerView.setOperationListener(new StickerView.OperationListener() {
                    @Override
                    public void onDeleteClick() {
                        stickerViews.remove(stickerView);
                        canvasLayout.removeView(stickerView);
                    }

                    @Override
                    public void onEdit(StickerView view) {
                        // Moves edit mode from the current sticker to the one being edited.
                        // activeSticker is already set here, because the sticker that fires this
                        // was made active when it was added.
                        activeSticker.setInEdit(false);
                        activeSticker = view;
                        activeSticker.setInEdit(true);
                    }
                });

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                canvasLayout.addView(stickerView, layoutParams);
                stickerViews.add(stickerView);
                setActiveSticker(stickerView);

            } catch (Exception e) {
                Logger.logException(e);
            }

        }

    }

    public void loadStickerImage(final String path) {

            Logger.log(logTag, "sticker_path OLD:" + path);

            // drop any cached copy so the freshly edited sticker is loaded
            MemoryCacheUtils.removeFromCache("file://" + path, imageLoader.getMemoryCache());
            DiskCacheUtils.removeFromCache("file://" + path, imageLoader.getDiskCache());

            // Decoding is asynchronous. The progress bar goes on when loading starts and off in
            // every terminal callback: complete, failed or cancelled. Only a non-null bitmap
            // becomes a sticker.
            imageLoader.loadImage("file://" + path, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String s, View view) {
                    toggleProgressBarView(true);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason b) {
                    toggleProgressBarView(false);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap photoImg) {
                    toggleProgressBarView(false);
                    if (photoImg != null) {



                        Logger.log(logTag, " photoImg.getHeight():" + photoImg.getHeight());
                        Logger.log(logTag, "photoImg.getWidth():" + photoImg.getWidth());


                        addStickerView(photoImg);

                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    toggleProgressBarView(false);
                }
            });

    }

    /**
     * Extracts every file entry of the archive into destLocation. Entries whose canonical path is
     * neither the destination nor inside it are logged and skipped. Any exception, including
     * failing to open the archive, stops the remaining entries and is only logged.
     */
    public void unzip(String zipFileLocation, String destLocation) {
        File archive = new File(zipFileLocation);
        // The archive is closed when extraction ends, whether it completes or fails.
        try (ZipFile zipfile = new ZipFile(archive)) {

            File destination_file = new File(destLocation);
            // mkdir creates only the last path level; a missing parent of destLocation is not
            // created here.
            destination_file.mkdir();

            // getCanonicalPath resolves "..", "." and symbolic links, so entry paths are compared
            // against the real destination.
            String destinationPath = new File(destLocation, "").getCanonicalPath();
            // The trailing separator keeps a sibling such as "/dx" from passing the prefix test
            // for "/d".
            String destinationPrefix = destinationPath.endsWith(File.separator)
                    ? destinationPath : destinationPath + File.separator;

            Enumeration<?> enu = zipfile.entries();
            while (enu.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) enu.nextElement();

                String name = zipEntry.getName();
                File outputFile = new File(destLocation, name);

                String outputPath = outputFile.getCanonicalPath();
                // For destination "/d", the entry "a/b.png" becomes "/d/a/b.png" and passes, while
                // "../b.png" becomes "/b.png", matches neither test and is skipped.
                if (!outputPath.equals(destinationPath) && !outputPath.startsWith(destinationPrefix)) {
                    Logger.log(logTag, "ERROR: entry outside destination: " + name);
                    continue;
                }

                // Make sure the parent directories of the outputFile path exists
                outputFile.getParentFile().mkdirs();
                // Directory entries write nothing; only the parent of their path is created by the
                // mkdirs call just above.
                boolean isDirectory = zipEntry.isDirectory();
                if (!isDirectory) {
                    BufferedInputStream is = new BufferedInputStream(zipfile
                            .getInputStream(zipEntry));

                    int currentByte;
                    // establish buffer for storage
                    byte[] data = new byte[2048];

                    // write the current file to disk
                    FileOutputStream fos = new FileOutputStream(outputFile);
                    BufferedOutputStream dest = new BufferedOutputStream(fos,
                            2048);

                    // read and write until last byte is encountered
                    while ((currentByte = is.read(data, 0, 2048)) != -1) {
                        dest.write(data, 0, currentByte);
                    }
                    dest.flush();
                    dest.close();
                    is.close();
                }

            }
        } catch (Exception e) {

            Logger.log(logTag, "ERROR: " + e.getMessage());

        }
    }


    /**
     * Background second stage of the startup pipeline: it unzips zipPath into storageDir, then
     * deletes the archive on the UI thread and hides the progress bar that copyAssetsAndUnzip
     * showed.
     */
    public void unzipStickerArchive() {
        new AsyncTask<Void, String, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();


            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    // Runs whether or not the copy stage produced the archive; unzip logs a
                    // missing archive and returns.
                    unzip(zipPath, storageDir);
                } catch (Exception e) {
                    Logger.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                finishUnzip(result);
            }

            protected void finishUnzip(Void results) {
                super.onPostExecute(results);

                //zip file delete

                final File file = new File(zipPath);
                // If the plain delete leaves the file in place, it tries Context.deleteFile with
                // the bare name, which targets the app's internal files directory. It then tries
                // deleting through the canonical path.
                file.delete();
                if (file.exists()) {
                    try {
                        getApplicationContext().deleteFile(file.getName());
                        file.getCanonicalFile().delete();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // This is the point where the spinner turned on by copyAssetsAndUnzip goes off,
                // after both the copy and unzip stages.
                toggleProgressBarView(false);
                Logger.log(logTag, "##extractZIP DONE");

            }
        }.execute();

    }


}
