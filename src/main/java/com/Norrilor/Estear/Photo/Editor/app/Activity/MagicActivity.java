/*
 * Runs a photo editing screen. It loads one image file into a background ImageView and lets the
 * user lay sticker and text bitmaps over it, apply lookup-table filters through GPUImage, tune
 * brightness, contrast, saturation, exposure, hue and a colour tint with view colour filters,
 * paint with an overlay brush, crop, and save the composed frame. One click listener routes every
 * button. Most tool state lives in view visibility: whichever indicator view is VISIBLE decides
 * what the sliders, cancel and save-effect act on. Bitmaps reach the screen through loadImage and
 * setBackgroundBitmap, which keeps originalBitmap as the base that filters start from and that the
 * remove button restores. Child screens for stickers, text, picking and cropping return through
 * onActivityResult or a broadcast, and their bitmaps become StickerViews on canvasView.
 */
package com.Norrilor.Estear.Photo.Editor.app.Activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.Norrilor.Estear.Photo.Editor.app.R;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.Brusheffect.BrushEffectLoader;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.Brusheffect.OverlayBrushView;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.PathUtils;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.colorSeekBar.ColorSeekBar;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.view.StickerView;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.touch.ImageTouchListener;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.touch.TouchCallback;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.colorfilter.ColorFilterUtils;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.dialog.MessageHelper;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.model.SplashResponse;
import com.Norrilor.Estear.Photo.Editor.app.adapter.BrushAdapter;
import com.Norrilor.Estear.Photo.Editor.app.adapter.EffectAdapter;
import com.Norrilor.Estear.Photo.Editor.app.model.KeyState;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;


/**
 * Ads, the progress bar, storage permission and helpers such as getContext, toggleProgressBarView,
 * startActivityWithAd and removeAdViews come from AdBaseActivity.
 */
public class MagicActivity extends AdBaseActivity {

    /**
     * Tag for every Logger.log call here. It is read from the runtime class, so a subclass would
     * log under its own name.
     */
    private String logTag2 = getClass().getSimpleName();
    /**
     * One helper serves the message, alert and update dialogs raised from the crop, pick and
     * update paths.
     */
    private MessageHelper messageHelper = new MessageHelper();

    RelativeLayout mainFrame;
    ImageView backgroundImage;
    RelativeLayout canvasView;
    LinearLayout bottomMenu;
    ImageView cropButton;
    ImageView addPhotoButton;
    ImageView emojiButton;
    ImageView textButton;
    ImageView emojiRemoveButton;
    ImageView effectButton;
    ImageView saveButton;
    ImageView lockButton;
    ImageView adjButton;
    ImageView magicBrushButton;

    // Magic Effects
    HorizontalScrollView effectScrollView;
    /**
     * Rows for the six adjustment tools. Clicks are wired on these rows, not on the icon buttons
     * inside them.
     */
    LinearLayout brightnessLayout, contrastLayout, saturationLayout, exposureLayout, hueLayout, tempLayout;
    /**
     * Each tool click hides all six indicators and shows one. seekBarListener,
     * colorChangeListener, resetSeekBar, cancel and save-effect all read them to learn which tool
     * is active.
     */
    View brightnessIndicator, contrastIndicator, saturationIndicator, exposureIndicator, hueIndicator, tempIndicator;
    /**
     * Slider shared by the five non-temperature tools. resetSeekBar gives it a range of 0 to 200
     * with 100 as the neutral middle.
     */
    SeekBar adjustSeekBar;

    LinearLayout adjustSeekBarLayout, bottomColorView;
    /**
     * The temperature tool shows this colour bar in place of adjustSeekBar. The picked colour
     * becomes a tint filter.
     */
    ColorSeekBar tempSeekBar;
    /**
     * These buttons are only looked up; apart from cancel, save-effect and back, none of them gets
     * a click listener.
     */
    ImageView brightnessButton, contrastButton, saturationButton, exposureButton, hueButton, tempButton, cancelButton, saveEffectButton, backButton;

    //Magical Brush  Effect
    private LinearLayout brushLayout;
    private RecyclerView brushEffectsList;
    /**
     * Drawing surface for the magic brush. Drawing is switched on and off through the static
     * OverlayBrushView.drawingDisabled flag.
     */
    private OverlayBrushView brushOverlay;
    private LinearLayout brushDeleteButton;
    private LinearLayout brushUndoButton;
    private LinearLayout brushDoneButton;
    private LinearLayout brushEffectsHor;
    /**
     * Obtained through getInstance. Its getBrushMap takes the same position the brush thumbnail
     * list reports.
     */
    private BrushEffectLoader brushLoader;

    private LinearLayout effectsHor;
    private LinearLayout adjLayout;
    private RecyclerView effectsList;

    /**
     * Holds the discard dialog, so dismissDialog can close an earlier one before a new one is
     * built.
     */
    private AlertDialog dialog;
    ImageLoader imageLoader;
    /**
     * File behind the current base image. It is set from the starting extra and replaced by a
     * resolvable gallery pick, and cropCurrentImage reads it.
     */
    File imageFile;
    UpdateReceiver updateReceiver;
    /**
     * Absolute path the base image is read from. The remove button reloads from it when no bitmap
     * is held yet.
     */
    private String imagePath;

    /**
     * Sticker currently in edit mode. It stays null until the first sticker is added.
     */
    private StickerView selectedSticker;

    /**
     * Base image as loaded, possibly scaled. Every filter is applied to this bitmap, so filters
     * replace one another rather than stacking, and the remove button shows it again.
     */
    private Bitmap originalBitmap;
    /**
     * Latest filter output. It equals originalBitmap after a load or after filter 0.
     */
    private Bitmap currentBitmap;

    /**
     * Set after the filter list is first built, so later effect taps only toggle the strip.
     */
    private boolean effectsLoaded = false;

    /**
     * Created once in onCreate and reused by every ApplyFilterTask. Only the lookup bitmap changes
     * from one filter to the next.
     */
    private GPUImage gpuImage;
    private GPUImageLookupFilter gpuFilter;

    /**
     * While true, the background image has no touch listener. The screen starts locked.
     */
    boolean isLocked = true;

    /**
     * Routes every click on this screen by comparing the clicked view with the stored view fields.
     * Only one branch runs per click.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // Every click, tool rows and panel buttons included, passes through the base class's
            // ad hooks first.
            showInterstitial();
            rotateAd();

            boolean runWithOutPermission = true;
			
            // Without storage permission, the click only asks for it and is otherwise dropped. The
            // user must tap again once permission is granted.
            if (!hasStoragePermission()) {
                requestStoragePermission(AppConstants.REQUEST_STORAGE_PERMISSION);
                runWithOutPermission = false;
            }
			
            if (runWithOutPermission) {
                // Takes the selected sticker out of edit mode before any tool acts.
                clearEditState();
                if (view == cropButton) {

                    adjLayout.setVisibility(View.GONE);
                    brushLayout.setVisibility(View.GONE);

                    try {
                        // The filter strip is closed before the crop screen opens, so it is not
                        // left showing over other tools.
                        if (effectsHor.getVisibility() == View.VISIBLE) {
                            hideView(effectsHor);
                        }
                        // Crops the file in imageFile, not the on-screen composition. The cropped
                        // result comes back under request code 393.
                        cropCurrentImage();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (view == addPhotoButton) {
                    try {
                        if (effectsHor.getVisibility() == View.VISIBLE) {
                            hideView(effectsHor);
                        }
                        // Starts the gallery pick under request code 292. onActivityResult then
                        // loads the chosen file unscaled.
                        pickImage();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (view == emojiButton) {

                    adjLayout.setVisibility(View.GONE);
                    brushLayout.setVisibility(View.GONE);

                    try {
                        if (effectsHor.getVisibility() == View.VISIBLE) {
                            hideView(effectsHor);
                        }
                        // Ad views are removed before leaving. onActivityResult re-creates them
                        // only for request codes 444, 292 and 393; code 333 has no branch there.
                        removeAdViews(false);

                        Intent intent = new Intent(getContext(), StickerActivity.class);

                        if (AppUtils.isAdEnabled(getContext())) {
                            // With ads enabled, the base class launches the sticker screen through
                            // startActivityWithAd; otherwise it starts as a plain activity for
                            // result.
                            startActivityWithAd(getContext(), intent, 333);
                        } else {
                            startActivityForResult(intent, 333);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (view == textButton) {

                    adjLayout.setVisibility(View.GONE);
                    brushLayout.setVisibility(View.GONE);

                    try {
                        if (effectsHor.getVisibility() == View.VISIBLE) {
                            hideView(effectsHor);
                        }
                        removeAdViews(false);

                        Intent intent = new Intent(getContext(), TextActivity.class);

                        if (AppUtils.isAdEnabled(getContext())) {
                            // The text screen answers under 444 with a "text_path" extra, and
                            // onActivityResult turns that file into a sticker.
                            startActivityWithAd(getContext(), intent, 444);
                        } else {
                            startActivityForResult(intent, 444);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (view == effectButton) {

                    adjLayout.setVisibility(View.GONE);
                    brushLayout.setVisibility(View.GONE);

                    try {
                        try {
                            // loadEffects only starts a background task. If starting it throws,
                            // effectsLoaded stays false and the next tap tries again.
                            if (!effectsLoaded) {
                                loadEffects();
                                effectsLoaded = true;
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }

                        // Acts as a toggle. hideView only marks the strip INVISIBLE after its 100
                        // ms fade, so a second tap within that time still sees it as VISIBLE.
                        if (effectsHor.getVisibility() == View.VISIBLE) {
                            hideView(effectsHor);
                        } else {
                            showView(effectsHor);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (view == emojiRemoveButton) {

                    try {
                        if (effectsHor.getVisibility() == View.VISIBLE) {
                            hideView(effectsHor);
                        }
                        // Removes every sticker from both the canvas and the stickers list, then
                        // shows originalBitmap again. That also drops any filter or baked
                        // adjustment on screen. Before any bitmap exists, the file is reloaded
                        // unscaled.
                        canvasView.removeAllViews();
                        stickers.clear();
                        if (originalBitmap != null) {
                            setBackgroundBitmap(originalBitmap);
                        } else {
                            loadImage(imagePath, false);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (view == saveButton) {

                    brushLayout.setVisibility(View.GONE);

                    try {
                        if (effectsHor.getVisibility() == View.VISIBLE) {
                            hideView(effectsHor);
                        }
                        // Saves the mainFrame capture and then opens the share screen, which
                        // closes this one; finishOnSave is false here.
                        SaveImageTask saveFilesTask = new SaveImageTask(true, false);
                        saveFilesTask.execute(new RelativeLayout[]{mainFrame});
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (view == lockButton) {

                    // Unlocking wraps touchListener in an ImageTouchListener on the background
                    // image. Locking removes that listener entirely.
                    if (isLocked) {
                        isLocked = false;
                        lockButton.setImageResource(R.drawable.btn_unlock);
                        backgroundImage.setOnTouchListener(new ImageTouchListener(touchListener));
                    } else {
                        isLocked = true;
                        lockButton.setImageResource(R.drawable.btn_lock);
                        backgroundImage.setOnTouchListener(null);
                    }

                } else if (view == adjButton) {
                    // toggleAdjustPanel also closes the brush panel and the filter strip.
                    toggleAdjustPanel();
                } else if (view == magicBrushButton) {

                    clearEditState();

                    hideView(effectsHor);
                    adjLayout.setVisibility(View.GONE);
                    brushLayout.setVisibility(View.VISIBLE);
                    // The bottom menu stays hidden while brushing, and only the brush done button
                    // brings it back.
                    bottomMenu.setVisibility(View.GONE);

                    try {
                        // The thumbnail list is built once per activity. Drawing stays off until a
                        // brush is picked from it.
                        if (!brushLoaded) {
                            loadBrushThumbs();
                            brushLoaded = true;
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (view == brushDeleteButton) {
                    brushOverlay.clearAll();
                } else if (view == brushUndoButton) {
                    brushOverlay.undo();
                } else if (view == brushDoneButton) {

                    // The flag is static on OverlayBrushView, so this stops drawing on every
                    // overlay instance. Only picking a brush clears it again.
                    OverlayBrushView.drawingDisabled = true;

                    brushLayout.setVisibility(View.GONE);
                    bottomMenu.setVisibility(View.VISIBLE);
                } else if (view == brightnessLayout) {
                    // Order matters: hideIndicators, then this tool's indicator, then
                    // resetSeekBar, because resetSeekBar chooses its range from whichever
                    // indicator is visible. Reversing the steps would reset for the previous tool.
                    hideIndicators();
                    brightnessIndicator.setVisibility(View.VISIBLE);
                    effectScrollView.requestChildFocus(brightnessLayout, brightnessLayout);
                    // Sets max 200 and progress 100. A change in progress fires seekBarListener,
                    // which applies this tool at offset 0.
                    resetSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekBarLayout);
                    }
                } else if (view == contrastLayout) {
                    hideIndicators();
                    contrastIndicator.setVisibility(View.VISIBLE);
                    effectScrollView.requestChildFocus(contrastIndicator, contrastIndicator);
                    resetSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekBarLayout);
                    }
                } else if (view == saturationLayout) {
                    hideIndicators();
                    saturationIndicator.setVisibility(View.VISIBLE);
                    effectScrollView.requestChildFocus(saturationIndicator, saturationIndicator);
                    resetSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekBarLayout);
                    }
                } else if (view == exposureLayout) {
                    hideIndicators();
                    exposureIndicator.setVisibility(View.VISIBLE);
                    effectScrollView.requestChildFocus(exposureIndicator, exposureIndicator);
                    resetSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekBarLayout);
                    }
                } else if (view == hueLayout) {
                    hideIndicators();
                    hueIndicator.setVisibility(View.VISIBLE);
                    effectScrollView.requestChildFocus(hueIndicator, hueIndicator);
                    resetSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekBarLayout);
                    }
                } else if (view == tempLayout) {
                    hideIndicators();
                    tempIndicator.setVisibility(View.VISIBLE);
                    effectScrollView.requestChildFocus(tempIndicator, tempIndicator);
                    resetSeekBar();
                    // Temperature follows the same steps, but swaps the seek bar for the colour
                    // bar, which resetSeekBar moves to position 50.
                    tempSeekBar.setVisibility(View.VISIBLE);
                    adjustSeekBar.setVisibility(View.GONE);
                    if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekBarLayout);
                    }
                } else if (view == cancelButton) {
                    // Clears the live preview and hides the slider row. The indicator stays
                    // visible, so the branches below still know which tool was active.
                    backgroundImage.setColorFilter(Color.TRANSPARENT);
                    makeGone(adjustSeekBarLayout);
                    if (brightnessIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        // If the progress changes, seekBarListener runs with the indicator still
                        // visible and sets this tool's filter at offset 0, that is 100 minus 100.
                        adjustSeekBar.setProgress(100);
                    } else if (contrastIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (saturationIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (exposureIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (hueIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (tempIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        // This branch sets the plain seek bar to 70 and leaves the colour bar
                        // untouched. seekBarListener has no temperature branch, so no filter
                        // follows.
                        adjustSeekBar.setProgress(70);
                    }
                } else if (view == saveEffectButton) {
                    // Acts only while bottomColorView is shown. Each branch captures
                    // backgroundImage with its live colour filter before clearing that filter;
                    // clearing first would capture the unadjusted image.
                    if (bottomColorView.getVisibility() == View.VISIBLE) {
                        if (brightnessIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap finalBitmap = AppUtils.getBitmapFromView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            // The captured bitmap replaces what is displayed, baking the
                            // adjustment in. originalBitmap is unchanged, so a later filter or the
                            // remove button starts from the unadjusted image.
                            backgroundImage.setImageBitmap(finalBitmap);
                            makeGone(adjustSeekBarLayout);
                        } else if (contrastIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap finalBitmap = AppUtils.getBitmapFromView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(finalBitmap);
                            makeGone(adjustSeekBarLayout);
                        } else if (saturationIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap finalBitmap = AppUtils.getBitmapFromView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(finalBitmap);
                            makeGone(adjustSeekBarLayout);
                        } else if (exposureIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap finalBitmap = AppUtils.getBitmapFromView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(finalBitmap);
                            makeGone(adjustSeekBarLayout);
                        } else if (hueIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap finalBitmap = AppUtils.getBitmapFromView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(finalBitmap);
                            makeGone(adjustSeekBarLayout);
                        } else if (tempIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap finalBitmap = AppUtils.getBitmapFromView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(finalBitmap);
                            makeGone(adjustSeekBarLayout);
                        }
                    }
                } else if (view == backButton) {

                    // Same choice as onBackPressed, except the filter strip is not closed first.
                    if (hasUnsavedChanges) {

                        clearEditState();
                        showDiscardDialog();

                    } else {
                        finish();
                    }
                }
            }
        }
    };

    /**
     * Must run before initViews, because initViews ends in loadImage, which reads this loader's
     * memory and disk caches.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Binds every view, wires the shared click listener and both slider listeners, and sets both
     * recycler views to horizontal lists. It ends by loading imagePath, so imagePath and
     * imageLoader must be set before it runs.
     */
    private void initViews() {

        mainFrame = (RelativeLayout) findViewById(R.id.layout_main_frame);
        backgroundImage = (ImageView) findViewById(R.id.img_main_background);
        canvasView = (RelativeLayout) findViewById(R.id.canvasView);
        bottomMenu = (LinearLayout) findViewById(R.id.bottom_menu);
        cropButton = (ImageView) findViewById(R.id.img_crop);
        cropButton.setOnClickListener(clickListener);
        addPhotoButton = (ImageView) findViewById(R.id.img_add_photo);
        addPhotoButton.setOnClickListener(clickListener);
        emojiButton = (ImageView) findViewById(R.id.img_emoji);
        emojiButton.setOnClickListener(clickListener);
        textButton = (ImageView) findViewById(R.id.img_textplus);
        textButton.setOnClickListener(clickListener);
        effectButton = (ImageView) findViewById(R.id.img_effect);
        effectButton.setOnClickListener(clickListener);
        emojiRemoveButton = (ImageView) findViewById(R.id.img_emojiremove);
        emojiRemoveButton.setOnClickListener(clickListener);
        saveButton = (ImageView) findViewById(R.id.img_save);
        saveButton.setOnClickListener(clickListener);

        lockButton = (ImageView) findViewById(R.id.img_lock);
        lockButton.setOnClickListener(clickListener);

        adjButton = (ImageView) findViewById(R.id.img_adj);
        adjButton.setOnClickListener(clickListener);

        magicBrushButton = (ImageView) findViewById(R.id.img_magic_brush);
        magicBrushButton.setOnClickListener(clickListener);

        //Filter Effect
        effectScrollView = (HorizontalScrollView) findViewById(R.id.horizontal_scroll_view);

        brightnessButton = (ImageView) findViewById(R.id.img_brightness);
        contrastButton = (ImageView) findViewById(R.id.img_contrast);
        saturationButton = (ImageView) findViewById(R.id.img_saturation);
        exposureButton = (ImageView) findViewById(R.id.img_exposure);
        hueButton = (ImageView) findViewById(R.id.img_hue);
        tempButton = (ImageView) findViewById(R.id.img_temp);
        cancelButton = (ImageView) findViewById(R.id.img_cancel);
        cancelButton.setOnClickListener(clickListener);
        saveEffectButton = (ImageView) findViewById(R.id.img_saveEffect);
        saveEffectButton.setOnClickListener(clickListener);

        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(clickListener);

        adjustSeekBar = (SeekBar) findViewById(R.id.seekbar_adjust);
        tempSeekBar = (ColorSeekBar) findViewById(R.id.seekbar_adjustTemp);

        adjustSeekBar.setOnSeekBarChangeListener(seekBarListener);
        tempSeekBar.setOnColorChangeListener(colorChangeListener);

        brightnessLayout = (LinearLayout) findViewById(R.id.ll_img_brightness);
        contrastLayout = (LinearLayout) findViewById(R.id.ll_img_contrast);
        saturationLayout = (LinearLayout) findViewById(R.id.ll_img_saturation);
        exposureLayout = (LinearLayout) findViewById(R.id.ll_img_exposure);
        hueLayout = (LinearLayout) findViewById(R.id.ll_img_hue);
        tempLayout = (LinearLayout) findViewById(R.id.ll_img_temp);

        brightnessLayout.setOnClickListener(clickListener);
        contrastLayout.setOnClickListener(clickListener);
        saturationLayout.setOnClickListener(clickListener);
        exposureLayout.setOnClickListener(clickListener);
        hueLayout.setOnClickListener(clickListener);
        tempLayout.setOnClickListener(clickListener);

        brightnessIndicator = (View) findViewById(R.id.indicator_brightness);
        contrastIndicator = (View) findViewById(R.id.indicator_contrast);
        saturationIndicator = (View) findViewById(R.id.indicator_saturation);
        exposureIndicator = (View) findViewById(R.id.indicator_exposure);
        hueIndicator = (View) findViewById(R.id.indicator_hue);
        tempIndicator = (View) findViewById(R.id.indicator_temp);

        adjustSeekBarLayout = (LinearLayout) findViewById(R.id.ll_adjustSeekbar);
        bottomColorView = (LinearLayout) findViewById(R.id.bottom_view_color);


        //================ Brush EFFECT
        adjLayout = (LinearLayout) findViewById(R.id.ll_adj);
        brushLayout = (LinearLayout) findViewById(R.id.ll_bursh);
        // Singleton obtained with the activity context. The brush list uses it to turn a clicked
        // position into a brush.
        brushLoader = BrushEffectLoader.getInstance(getContext());
        brushOverlay = (OverlayBrushView) findViewById(R.id.brushoverlay);

        brushDeleteButton = (LinearLayout) findViewById(R.id.layMagicBrushDelete);
        brushDeleteButton.setOnClickListener(clickListener);
        brushUndoButton = (LinearLayout) findViewById(R.id.layMagicBrushUndo);
        brushUndoButton.setOnClickListener(clickListener);
        brushDoneButton = (LinearLayout) findViewById(R.id.layMagicBrushDone);
        brushDoneButton.setOnClickListener(clickListener);

        brushEffectsHor = (LinearLayout) findViewById(R.id.brush_effects_hor);
        brushEffectsList = (RecyclerView) findViewById(R.id.brush_effects_layout);
        LinearLayoutManager mBrushLayoutManager = new LinearLayoutManager(this);
        mBrushLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        brushEffectsList.setLayoutManager(mBrushLayoutManager);
        brushEffectsList.setItemAnimator(new DefaultItemAnimator());

        //================ FILTER EFFECT
        effectsHor = (LinearLayout) findViewById(R.id.effects_hor);
        adjLayout = (LinearLayout) findViewById(R.id.ll_adj);
        effectsList = (RecyclerView) findViewById(R.id.effects_layout);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectsList.setLayoutManager(mLayoutManager);
        effectsList.setItemAnimator(new DefaultItemAnimator());

        // true fits the first image to the screen width, using calcFitScale and scaleBitmap.
        loadImage(imagePath, true);
    }

    //==================== Magic Brush Effect -- Start


    private boolean brushLoaded = false;
    /**
     * Asset URIs for the brush thumbnails. Filled by loadBrushThumbs and handed to BrushAdapter.
     */
    private ArrayList<String> brushPaths = new ArrayList<String>();

    /**
     * Fills brushPaths off the main thread while the progress bar shows, then builds the adapter
     * and its click handling on the main thread.
     */
    private void loadBrushThumbs() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                toggleProgressBarView(true);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Cleared first, so a repeated call does not append duplicate entries.
                    brushPaths.clear();

                    brushPaths.add("assets://brushthumb/b1.png");
                    brushPaths.add("assets://brushthumb/b2.png");
                    brushPaths.add("assets://brushthumb/b3.png");
                    brushPaths.add("assets://brushthumb/b4.png");
                    brushPaths.add("assets://brushthumb/b5.png");
                    brushPaths.add("assets://brushthumb/b6.png");
                    brushPaths.add("assets://brushthumb/b7.png");
                    brushPaths.add("assets://brushthumb/b8.png");
                    brushPaths.add("assets://brushthumb/b9.png");
                    brushPaths.add("assets://brushthumb/b10.png");

                } catch (Exception e) {
                    try {
                        Logger.logException(e);
                    } catch (Exception ee) {
                        Logger.logException(ee);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                BrushAdapter brushAdapter = new BrushAdapter(MagicActivity.this, brushPaths, imageLoader);
                brushEffectsList.setAdapter(brushAdapter);
                brushAdapter.setOnItemClickListener(new BrushAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, final int position) {
                        // After a 500 ms delay, the overlay gets the brush at the clicked position
                        // and drawing is switched back on. The position goes straight to the
                        // loader, so thumbnail order must match the loader's brush order.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                brushOverlay.setBrush(brushLoader.getBrushMap(position));
                                OverlayBrushView.drawingDisabled = false;

                            }
                        }, 500);
                    }
                });
                // Hides the progress bar that onPreExecute showed, once the list is attached.
                toggleProgressBarView(false);
            }
        }.execute();
    }

    /**
     * Shows or hides the adjustment panel. The brush panel and filter strip are always closed, so
     * only one panel is open at a time.
     */
    private void toggleAdjustPanel() {
        brushLayout.setVisibility(View.GONE);
        hideView(effectsHor);
        if (adjLayout.getVisibility() == View.VISIBLE) {
            hideView(adjLayout);
        } else {
            showView(adjLayout);
        }
    }

    //==================== Magic Brush Effect -- End


    //==================== Update receiver-Start
    private class UpdateReceiver extends BroadcastReceiver {
        /**
         * Handles in-process update broadcasts. The JSON in the extra is parsed into a
         * SplashResponse, and its status sets the service and ad preferences and may raise an
         * update or unavailable dialog.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log(logTag2, "UpdateAppData UPDATE_ACTION Call:" + intent.getAction());
            // Both the action and the extra key are prefixed with this app's package name, so they
            // match what registerUpdateReceiver filters on.
            if (intent.getAction().equals(getContext().getPackageName() + ".UPDATE_ACTION")) {
                Logger.log(logTag2, "UpdateAppData UPDATE_ACTION Call:");
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    if (extras.containsKey(getContext().getPackageName()
                            + ".SPLASH_DATA")) {
                        String response = extras.getString(getContext().getPackageName() + ".SPLASH_DATA");
                        // A missing or empty payload ends handling without touching any
                        // preference.
                        if (response != null && response.length() > 0) {
                            Logger.log(logTag2,
                                    "UpdateAppData response:" + response);

                            // TypeToken gives Gson the target type for parsing the JSON string.
                            Type type = new TypeToken<SplashResponse>() {
                            }.getType();
                            Gson gson = new Gson();

                            SplashResponse splashResponse = gson.fromJson(response,
                                    type);

                            // Status 1 or 2 marks the service as available. Status 3 is handled
                            // below, and any other status changes nothing.
                            if (splashResponse != null
                                    && (splashResponse.status == 1 || splashResponse.status == 2)) {
                                AppUtils.savePreference(getContext(), AppConstants.PREF_SERVICE_UNAVAILABLE,
                                        false);

                                // removeAds equal to 1 records ads as removed and clears the
                                // current ad views. Any other value records them as shown.
                                if (splashResponse.removeAds == 1) {
                                    AppUtils.savePreference(getContext(), AppConstants.PREF_ADS_REMOVED,
                                            true);
                                    clearAds();
                                } else {
                                    AppUtils.savePreference(getContext(), AppConstants.PREF_ADS_REMOVED,
                                            false);
                                }

                                if (splashResponse.update != null
                                        && (splashResponse.update.type == 1 || splashResponse.update.type == 2)) {
                                    int versionCode = AppUtils
                                            .getVersionCode(getContext());
                                    // Update dialog only for update type 1 or 2 and a newer code.
                                    // With installed code 10, a response code of 12 shows it,
                                    // while 10 or lower does not.
                                    if (splashResponse.update.versionCode > versionCode) {
                                        messageHelper
                                                .showUpdateDialog(getContext(),
                                                        splashResponse.update.type,
                                                        splashResponse.update.message);
                                    }
                                }
                            } else if (splashResponse != null
                                    && splashResponse.status == 3) {
                                AppUtils.savePreference(getContext(), AppConstants.PREF_SERVICE_UNAVAILABLE,
                                        true);

                                messageHelper
                                        .showAlert(getContext(),
                                                getString(R.string.no_service_available),
                                                false, true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Registration goes through LocalBroadcastManager, so only broadcasts sent in-process reach
     * this receiver. It is undone in onDestroy.
     */
    private void registerUpdateReceiver() {
        try {
            updateReceiver = new UpdateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(getContext().getPackageName()
                    + ".UPDATE_ACTION");

            LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                    updateReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips the unregister when registration never created a receiver.
     */
    private void unregisterUpdateReceiver() {
        try {
            if (updateReceiver != null) {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(
                        updateReceiver);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Closes the showing dialog and drops the reference, so showDiscardDialog always starts fresh.
     */
    private void dismissDialog() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog.cancel();
                dialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * One entry per filter thumbnail. The active flag marks the highlighted one, and list
     * positions double as filter indexes.
     */
    private ArrayList<KeyState> filterItems = new ArrayList<KeyState>();

    private void loadFilterItems() {

        filterItems.clear();

        // Builds 21 entries, filter_0 to filter_20, all inactive. Index 0 stands for the
        // unfiltered image.
        for (int i = 0; i < 21; i++) {
            filterItems.add(new KeyState("filter_" + i, false));
        }
    }

    /**
     * Fills filterItems in the background, then on the main thread marks entry 0 active, attaches
     * the adapter and wires filter taps.
     */
    private void loadEffects() {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                toggleProgressBarView(true);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    loadFilterItems();
                } catch (Exception e) {
                    Logger.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                if (filterItems.size() > 0) {
                    filterItems.get(0).active = true;
                }

                final EffectAdapter effectAdapter = new EffectAdapter(MagicActivity.this, filterItems);
                effectsList.setAdapter(effectAdapter);

                effectAdapter.setOnItemClickListener(new EffectAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, final int position) {

                        // Exactly one entry ends active: all are cleared, then the tapped one is
                        // set before the adapter redraws.
                        for (int i = 0; i < filterItems.size(); i++) {
                            filterItems.get(i).active = false;
                        }

                        filterItems.get(position).active = true;
                        effectAdapter.notifyDataSetChanged();


                        hasUnsavedChanges = true;
                        // Each tap starts its own task. Every task writes the shared currentBitmap
                        // field.
                        new ApplyFilterTask(position).execute();
                    }
                });

                toggleProgressBarView(false);
            }
        }.execute();
    }

    private void makeVisible(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Renders one filter from originalBitmap in the background and shows the result, with the
     * progress bar up during the work.
     */
    private class ApplyFilterTask extends AsyncTask<Void, Void, Bitmap> {

        /**
         * The constructor always overwrites this default.
         */
        int filterIndex = 1;

        public ApplyFilterTask(int filterIndex) {
            this.filterIndex = filterIndex;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            toggleProgressBarView(true);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                // Index 0 reuses originalBitmap with no GPU work.
                if (filterIndex == 0) {
                    currentBitmap = originalBitmap;
                } else {
                    // Other indexes use the drawable named "lookup" plus index minus one; for
                    // example index 5 loads "lookup4". That lookup image is applied to
                    // originalBitmap through the shared GPUImage.
                    gpuFilter.setBitmap(BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("lookup" + (filterIndex - 1), "drawable", getPackageName())));
                    gpuImage.setImage(originalBitmap);
                    gpuImage.setFilter(gpuFilter);
                    currentBitmap = gpuImage.getBitmapWithFilterApplied();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            // If an exception is caught, currentBitmap keeps its earlier value, and that earlier
            // bitmap is what gets shown.
            return currentBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            toggleProgressBarView(false);

            // A null result leaves the displayed image unchanged.
            if (bitmap != null) {
                backgroundImage.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Moves edit mode from the old selection to the given sticker, so only one sticker is in edit
     * mode at a time.
     */
    private void setActiveSticker(StickerView mStickerView) {
        try {
            if (selectedSticker != null) {
                selectedSticker.setInEdit(false);
            }
            selectedSticker = mStickerView;
            selectedSticker.setInEdit(true);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void loadImage(String file_path, final boolean isScaled) {

        Logger.log(logTag2, "file_path:" + file_path);

        // drop any cached copy so an edited file is read again
        com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache("file://" + file_path, imageLoader.getMemoryCache());
        com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache("file://" + file_path, imageLoader.getDiskCache());

        // The callbacks show the progress bar at start and hide it on failure, cancel or
        // completion. A failed load leaves the previous image in place.
        imageLoader.loadImage("file://" + file_path, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.log(logTag2, "onLoadingStarted");
                toggleProgressBarView(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                Logger.log(logTag2, "onLoadingFailed");
                toggleProgressBarView(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                Logger.log(logTag2, "Image Loaded");
                toggleProgressBarView(false);

                if (isScaled) {
                    // The first image and crop results are scaled. Gallery picks and the
                    // remove-button reload are not.
                    float scaleParam = calcFitScale(loadedImage);
                    Bitmap scaledBitmap = scaleBitmap(loadedImage, scaleParam);
                    setBackgroundBitmap(scaledBitmap);
                } else {
                    setBackgroundBitmap(loadedImage);
                }

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.log(logTag2, "onLoadingCancelled");
                toggleProgressBarView(false);
            }
        });
    }

    private void makeGone(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * Returns the factor that makes the bitmap as wide as the display minus the image view's side
     * margins. For a display 1080 wide with margins of 20 and 20, the target is 1040, so a bitmap
     * 2080 wide gives 0.5.
     */
    private float calcFitScale(Bitmap srcBitmap) {
        int dstWidth = getWindowManager().getDefaultDisplay().getWidth();

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) backgroundImage.getLayoutParams();
        dstWidth -= (lp.leftMargin + lp.rightMargin);
        // The float cast keeps the fraction. Integer division would turn 1040/2080 into 0.
        return (float) dstWidth / srcBitmap.getWidth();
    }

    /**
     * Sends the path under "image_uri" to the crop screen with request code 393. The cropped file
     * comes back as "cropp_path".
     */
    private void startCrop(String file_path) {

        removeAdViews(false);

        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("image_uri", file_path);

        if (AppUtils.isAdEnabled(getContext())) {
            startActivityWithAd(getContext(), intent, 393);
        } else {
            startActivityForResult(intent, 393);
        }
    }

    /**
     * Every non-null bitmap becomes both the filter base and the current result. Since the first
     * load also passes through here, hasUnsavedChanges is true once any image shows, and back
     * prompts from then on.
     */
    private void setBackgroundBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            hasUnsavedChanges = true;
            originalBitmap = bitmap;
            currentBitmap = originalBitmap;
            backgroundImage.setImageBitmap(originalBitmap);
        }
    }

    /**
     * Both sides are multiplied by the factor and truncated to int. With 0.5, a 2080 by 1561
     * bitmap becomes 1040 by 780.
     */
    public Bitmap scaleBitmap(Bitmap bm, float scaleFactor) {
        int dstWidth = (int) (bm.getWidth() * scaleFactor);
        int dstHeight = (int) (bm.getHeight() * scaleFactor);
        return Bitmap.createScaledBitmap(bm, dstWidth, dstHeight, true);
    }

    /**
     * Wraps a bitmap in a StickerView centred on the full canvas, records it in stickers and makes
     * it the selected one. A null bitmap is ignored.
     */
    public void addStickerFromBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                hasUnsavedChanges = true;

                final StickerView sticker = new StickerView(this);
                sticker.setBitmap(bitmap);
                sticker.setOperationListener(new StickerView.OperationListener() {
                    @Override
                    public void onDeleteClick() {
                        // Deleting removes the sticker from both the list and the canvas, so the
                        // remove-all button and the list stay in step.
                        stickers.remove(sticker);
                        canvasView.removeView(sticker);
                    }

                    @Override
                    public void onEdit(StickerView stickerView) {
                        // selectedSticker is set by setActiveSticker as soon as a sticker is
                        // added, so it is non-null by the time any sticker reports an edit.
                        selectedSticker.setInEdit(false);
                        selectedSticker = stickerView;
                        hasUnsavedChanges = true;
                        selectedSticker.setInEdit(true);
                    }
                });
                // Each sticker view fills the whole canvas.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                canvasView.addView(sticker, params);

                stickers.add(sticker);

                setActiveSticker(sticker);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Emoji stickers come back from StikerEdit only as the "ACTION_DASH" broadcast, with the saved
     * file in "sticker_path". Registered in onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver stickerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String stickerPath = intent.getStringExtra("sticker_path");
            Logger.log(logTag2, "sticker_path:" + stickerPath);
            if (stickerPath != null && stickerPath.length() != 0) {
                // decodeFile returns null for a file it cannot decode, and addStickerFromBitmap
                // then does nothing.
                addStickerFromBitmap(BitmapFactory.decodeFile(stickerPath));
            }
        }
    };


    /**
     * Captures a layout to a bitmap and saves it in the background. On a non-empty path it clears
     * hasUnsavedChanges, then either finishes or opens the share screen.
     */
    private class SaveImageTask extends AsyncTask<RelativeLayout, Void, String> {

        /**
         * share opens the share screen after saving; finishOnSave closes this screen instead and
         * takes priority over share.
         */
        final boolean share;
        final boolean finishOnSave;

        public SaveImageTask(boolean share, boolean finishOnSave) {
            this.share = share;
            this.finishOnSave = finishOnSave;
        }

        /**
         * Only the first layout is used. The file name, quality and format come from the activity
         * fields saveName, saveQuality and saveFormat.
         */
        protected String saveLayoutToFile(RelativeLayout... relativeLayouts) {
            String finalStringImagePath = null;

            try {
                Bitmap bitmap = AppUtils.getBitmapFromView(relativeLayouts[0]);
                if (bitmap != null) {
                    // A null bitmap or a caught exception leaves the path null, which
                    // onPostExecute reads as nothing saved.
                    finalStringImagePath = AppUtils.saveBitmap(getContext(), bitmap, saveName, saveQuality, saveFormat);
                }
            } catch (Exception e) {
                Logger.logException(getContext(), "SaveFilesTask", e);
            }
            return finalStringImagePath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            toggleProgressBarView(true);
        }

        @Override
        protected String doInBackground(RelativeLayout... relativeLayouts) {
            return this.saveLayoutToFile(relativeLayouts);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                toggleProgressBarView(false);

                // A null or empty path leaves the unsaved flag set and does nothing further. The
                // failure toast appears only when the steps after a save throw.
                if (result != null && result.length() != 0) {
                    hasUnsavedChanges = false;
                    // The discard dialog's save passes true for both flags, so this branch wins
                    // and the share screen is not opened.
                    if (finishOnSave) {
                        getContext().finish();
                    } else if (share) {
                        shareImage(result);
                    }
                }
            } catch (Exception e) {
                Toast.makeText(getContext(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                Logger.logException(e);
            }
        }
    }

    /**
     * Opens the share screen with the saved path under "image_uri" and closes this editor.
     */
    public void shareImage(String file_path) {
        Intent intent = new Intent(getApplicationContext(), SharePhoto.class);
        intent.putExtra("image_uri", file_path);
        startActivity(intent);
        finish();
    }

    /**
     * From API 16, fades the view out over 100 ms and only then marks it INVISIBLE, keeping its
     * layout space. Older versions hide it at once.
     */
    public void hideView(final View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.animate().alpha(0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    view.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fades alpha back to 1 over 100 ms and sets VISIBLE when the fade ends. This restores the
     * alpha that hideView left at 0.
     */
    public void showView(final View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.animate().alpha(1f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    view.setVisibility(View.VISIBLE);
                }
            });
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirrors the sticker views on canvasView. The remove button clears it and each sticker's
     * delete callback removes its own entry.
     */
    private ArrayList<View> stickers = new ArrayList<View>();

    /**
     * Set by loads, filter taps, sticker changes and background touches, and cleared only after a
     * successful save. Back and the back button read it to decide whether to ask.
     */
    boolean hasUnsavedChanges = false;

    /**
     * Forwarded from ImageTouchListener while unlocked. Only a press does anything: it marks the
     * image changed and deselects the current sticker.
     */
    TouchCallback touchListener = new TouchCallback() {
        @Override
        public void onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hasUnsavedChanges = true;
                clearEditState();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
            }
        }
    };

    /**
     * Leaves every tool unselected. Callers then show exactly one indicator.
     */
    public void hideIndicators() {
        brightnessIndicator.setVisibility(View.INVISIBLE);
        contrastIndicator.setVisibility(View.INVISIBLE);
        exposureIndicator.setVisibility(View.INVISIBLE);
        hueIndicator.setVisibility(View.INVISIBLE);
        saturationIndicator.setVisibility(View.INVISIBLE);
        tempIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * Resets only the control of the visible tool. The five seek bar tools get 0 to 200 at 100,
     * and temperature moves the colour bar to 50.
     */
    public void resetSeekBar() {
        if (brightnessIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (contrastIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (saturationIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (exposureIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (hueIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (tempIndicator.getVisibility() == View.VISIBLE) {
            tempSeekBar.setColorBarPosition(50);
        }
    }

    /**
     * Only the selected sticker is touched. Any others are left as they are.
     */
    public void clearEditState() {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
    }

    /**
     * Turns progress into a signed offset from the middle and applies it to the visible tool's
     * colour filter; both branches of each tool pass the same value. Progress 150 gives +50, and
     * 30 gives -70. With the temperature indicator or none visible, nothing happens.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (brightnessIndicator.getVisibility() == View.VISIBLE) {
                Logger.log(logTag2, "Brightness Adjust Seekbar");
                if (progress >= 100) {
                    backgroundImage.setColorFilter(ColorFilterUtils.adjustBrightness(progress - 100));
                } else {
                    backgroundImage.setColorFilter(ColorFilterUtils.adjustBrightness(progress - 100));
                }
            } else if (contrastIndicator.getVisibility() == View.VISIBLE) {
                Logger.log(logTag2, "Contrast Adjust Seekbar");
                if (progress >= 100) {
                    backgroundImage.setColorFilter(ColorFilterUtils.adjustContrast(progress - 100));
                } else {
                    backgroundImage.setColorFilter(ColorFilterUtils.adjustContrast(progress - 100));
                }

            } else if (saturationIndicator.getVisibility() == View.VISIBLE) {
                Logger.log(logTag2, "Saturation Adjust Seekbar");
                if (progress >= 100) {
                    backgroundImage.setColorFilter(ColorFilterUtils.adjustSaturation(progress - 100));
                } else {
                    backgroundImage.setColorFilter(ColorFilterUtils.adjustSaturation(progress - 100));
                }
            } else if (exposureIndicator.getVisibility() == View.VISIBLE) {
                Logger.log(logTag2, "Exposure Adjust Seekbar");
                if (progress >= 100) {
                    backgroundImage.setColorFilter(ColorFilterUtils.adjustExposure(progress - 100));
                } else {
                    backgroundImage.setColorFilter(ColorFilterUtils.adjustExposure(progress - 100));
                }
            } else if (hueIndicator.getVisibility() == View.VISIBLE) {
                Logger.log(logTag2, "Hue Adjust Seekbar");
                if (progress >= 100) {
                    backgroundImage.setColorFilter(ColorFilterUtils.adjustHue(progress - 100));
                } else {
                    backgroundImage.setColorFilter(ColorFilterUtils.adjustHue(progress - 100));
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Applies the picked colour's red, green and blue as a tint, but only while the temperature
     * tool is selected.
     */
    ColorSeekBar.OnColorChangeListener colorChangeListener = new ColorSeekBar.OnColorChangeListener() {
        @Override
        public void onColorChange(int position, int progress, int color) {
            if (tempIndicator.getVisibility() == View.VISIBLE) {
                Logger.log(logTag2, "Tempature Adjust Seekbar");
                backgroundImage.setColorFilter(ColorFilterUtils.adjustColor(Color.red(color), Color.green(color), Color.blue(color)));
            }
        }
    };

    /**
     * Format and quality handed to AppUtils.saveBitmap by SaveImageTask.
     */
    private String saveFormat = "png";
    private int saveQuality = 100;
    /**
     * The name gets whole seconds from the clock when the activity is created; for example
     * 12345678 ms gives 12345. Every save in one session passes that same name.
     */
    private String saveName = "Easter Kawaii Photo Stickers_" + System.currentTimeMillis() / 1000;

    /**
     * Receives results from the text screen (444), the gallery pick (292) and the crop screen
     * (393). Each branch re-creates the ad view that was removed before leaving.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Hides the progress bar that pickImage showed, whichever result arrives.
        toggleProgressBarView(false);

        Logger.log(logTag2, "requestCode: " + requestCode);
        Logger.log(logTag2, "resultCode : " + resultCode);

        if (requestCode == 444) {
            if (AppUtils.isAdEnabled(getContext())) {
                initAdView(R.id.adLayout);
            }
            if (resultCode == RESULT_OK) {
                // The text screen's bitmap arrives as a file path, which is decoded and added as a
                // sticker.
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("text_path")) {
                    String finalPath = data.getStringExtra("text_path");
                    if (finalPath != null && finalPath.length() != 0) {
                        try {
                            Bitmap bitmap = BitmapFactory.decodeFile(finalPath);
                            if (bitmap != null) {
                                Logger.log(logTag2, "decodeFile getHeight is " + bitmap.getHeight());
                                Logger.log(logTag2, "decodeFile getHeight is " + bitmap.getWidth());
                                addStickerFromBitmap(bitmap);
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            }
        } else if (requestCode == 292) {
            if (AppUtils.isAdEnabled(getContext())) {
                initAdView(R.id.adLayout);
            }
            if (resultCode == RESULT_OK) {
                showInterstitial();
                if (data != null && data.getData() != null) {
                    String selectedImagePath = "";
                    Uri tmp_fileUri = data.getData();
                    Logger.log(logTag2, "tmp_fileUri : " + tmp_fileUri.getPath());
                    // Resolves the content URI to a file path. If that fails, imageFile keeps its
                    // earlier value and that file is what gets checked and loaded below.
                    selectedImagePath = PathUtils.getPath(getContext(), tmp_fileUri);
                    if (selectedImagePath != null && selectedImagePath.length() != 0) {
                        String path = selectedImagePath;
                        Logger.log(logTag2, "selectedImagePath : " + path);
                        imageFile = new File(path);
                        Logger.log(logTag2, "fileUri : " + imageFile.getAbsolutePath());
                    }
                }

                // imageFile is also set in onCreate from the starting image, so cropping works both for
                // that image and after a gallery pick.
                if (imageFile == null || !imageFile.exists()) {
                    messageHelper.showMessage(getContext(), getString(R.string.Picture_not_exist_in_memory_card));
                } else {
                    // The picked file becomes the new base path, so the remove button and crop use
                    // it from now on.
                    imagePath = imageFile.getAbsolutePath();
                    Logger.log(logTag2, "file_path::" + imagePath);

                    loadImage(imagePath, false);
                }
            }
        } else if (requestCode == 393) {
            if (AppUtils.isAdEnabled(getContext())) {
                initAdView(R.id.adLayout);
            }
            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("cropp_path")) {
                    String finalPath = data.getStringExtra("cropp_path");
                    if (finalPath != null && finalPath.length() != 0) {
                        // Crop results are fitted to the screen width like the first image.
                        // imageFile is not changed here, so a later crop starts again from the
                        // uncropped file.
                        loadImage(finalPath, true);
                    }
                }
            }
        }
    }

    /**
     * Back closes the filter strip first, then asks about unsaved changes, and only otherwise
     * leaves.
     */
    @Override
    public void onBackPressed() {

        if (effectsHor.getVisibility() == View.VISIBLE) {
            hideView(effectsHor);
        } else if (hasUnsavedChanges) {

            clearEditState();
            showDiscardDialog();

        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reads the "image_uri" extra. It must set up the image loader before initViews, because
     * initViews ends by loading the image.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magic);


        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_uri")) {
            imagePath = getIntent().getExtras().getString("image_uri");
            imageFile = new File(imagePath);
        } else {
            // finish only schedules the close, so the rest of onCreate still runs, with imagePath
            // and imageFile left null.
            finish();
        }

        initImageLoader();

        registerUpdateReceiver();
        // Sticker results arrive on this app-wide receiver under the "ACTION_DASH" action.
        registerReceiver(stickerReceiver, new IntentFilter("ACTION_DASH"));

        // The lookup filter and GPUImage are created once here for every later ApplyFilterTask.
        gpuFilter = new GPUImageLookupFilter();
        gpuImage = new GPUImage(getContext());

        initViews();
    }

    /**
     * All three teardown steps share one try, so an exception in an early step skips the later
     * ones. It is logged and super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            removeAdViews(true);
            unregisterUpdateReceiver();
            unregisterReceiver(stickerReceiver);
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
    }

    /**
     * Asks whether to save or discard before leaving. Save runs SaveImageTask with finishOnSave,
     * so the screen closes once a file is written, and discard closes it at once.
     */
    public void showDiscardDialog() {
        try {
            dismissDialog();

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    AppUtils.getDialogContext(getContext()));

            builder.setTitle(R.string.save_changes);
            builder.setMessage(R.string.save_changes_msg);
            // Cancelling the dialog keeps the user on this screen with the changes intact.
            builder.setCancelable(true);

            builder.setPositiveButton(R.string.save,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }

                                SaveImageTask saveFilesTask = new SaveImageTask(true, true);
                                saveFilesTask.execute(new RelativeLayout[]{mainFrame});
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    });

            builder.setNegativeButton(R.string.discard,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                getContext().finish();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    });

            dialog = builder.create();

            dialog.show();

            // Button colours are set after show, because AlertDialog.getButton returns null until
            // the dialog has been shown. A missing APP_COLOR_THEME config falls back to "#424242".
            int mThemeColor = Color.parseColor(AppUtils.getConfig(getContext(),
                    "APP_COLOR_THEME", "#424242"));

            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.txt_light_gray));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(mThemeColor);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Opens an image picker for any image type under request code 292. The progress bar shown here
     * is hidden when the result arrives.
     */
    public void pickImage() {
        try {
            removeAdViews(false);
            toggleProgressBarView(true);
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            // The picker is kept out of the recent-apps list.
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            if (AppUtils.isAdEnabled(getContext())) {
                startActivityWithAd(getContext(), intent,
                        292);
            } else {
                startActivityForResult(intent, 292);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Needs imageFile (the starting image or a gallery pick). Without it, only a message appears.
     */
    public void cropCurrentImage() {
        if (imageFile == null || !imageFile.exists()) {
            messageHelper.showMessage(getContext(), getString(R.string.Picture_not_exist_in_memory_card));
        } else {
            // Only the file path is passed, so the crop screen gets the file on disk, not the
            // filters, adjustments or stickers shown on screen.
            String file_path = imageFile.getAbsolutePath();
            Logger.log(logTag2, "file_path::" + file_path);
            startCrop(file_path);
        }
    }

}
