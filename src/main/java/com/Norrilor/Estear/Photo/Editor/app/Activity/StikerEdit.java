/*
 * Lets the user recolour a single sticker image and send the result back. The image at the
 * "sticker_path" extra is loaded into originalBitmap, and each palette swatch or colour-picker
 * choice repaints it into displayBitmap with tintBitmap. The alpha seekbar then fades
 * displayBitmap into the view, and the hue seekbar sets a colour filter on the view itself. On OK,
 * an AsyncTask captures the sticker view to a file and broadcasts its path before the activity
 * closes. All of this runs through shared fields, so a colour must be chosen, or the default
 * applied on load, before alpha has anything to work on.
 */
package com.Norrilor.Estear.Photo.Editor.app.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.Norrilor.Estear.Photo.Editor.app.R;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.colorfilter.ColorFilterUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One click listener handles every swatch and button by view id, and the activity itself is the
 * listener for the alpha seekbar; the hue seekbar has its own listener object.
 */
public class StikerEdit extends AdBaseActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    SeekBar colorSeekBar;
    File externalDir;
    /**
     * originalBitmap is the untouched loaded sticker and the only source for tinting;
     * displayBitmap is the current tinted version that alpha is applied to; adjustedBitmap holds
     * the latest alpha-faded copy.
     */
    Bitmap originalBitmap, displayBitmap, adjustedBitmap;
    SeekBar adjustSeekBar;
    ImageLoader imageLoader;
    String stickerPath;
    File tempFile;
    /**
     * savedFlag goes from "0" to "1" once the loaded sticker has been written to the temp file;
     * editState is "0" after a colour choice and "1" once the alpha bar has moved.
     */
    String savedFlag, editState;
    String defaultSwatchColor, swatchColor1, swatchColor2, swatchColor3, swatchColor4,
            swatchColor5, swatchColor6, swatchColor7, swatchColor8, swatchColor9, swatchColor10;
    ImageView colorSwatch1, colorSwatch2, colorSwatch3, colorSwatch4, colorSwatch5, colorSwatch6,
            colorSwatch7, colorSwatch8, colorSwatch9, colorSwatch10, colorPickerButton, stickerView, defaultSwatch;
    ImageView swatchMark1, swatchMark2, swatchMark3, swatchMark4, swatchMark5, swatchMark6,
            swatchMark7, swatchMark8, swatchMark9, swatchMark10, colorPickerMark, defaultSwatchMark;
    Button okButton, backButton;
    /**
     * Hue works on the ImageView's colour filter, not on any bitmap, so it stays on top of
     * whatever bitmap is shown and is not reset by picking a new swatch.
     */
    SeekBar.OnSeekBarChangeListener hueSeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            Logger.log(logTag, "Hue Adjust Seekbar");

            // shift the seekbar range so that progress 100 means no hue change
            int val = progress;
            if (val == 100) {
                val = 0;
            } else {
                val = val - 100;
            }
            // Example: progress 150 gives +50 and progress 30 gives -70, and the resulting matrix
            // filter replaces any previous hue filter on the view.
            stickerView.setColorFilter(ColorFilterUtils.adjustHue(val));
        }
    };
    /**
     * Remembered between picker openings, so the dialog starts on the last confirmed colour; white
     * until the first confirmation.
     */
    private int selectedColor = Color.WHITE;
    /**
     * Quality and format are passed unchanged to AppUtils.saveBitmap when the OK button saves the
     * view.
     */
    private int saveQuality = 100;
    private String saveFormat = "png";

    // Returns a copy of the bitmap with the given color applied over its opaque pixels
    public static Bitmap tintBitmap(Bitmap bitmap, int color) {
        // A sticker that has not loaded yet has nothing to tint.
        if (bitmap == null) {
            return null;
        }
        Paint paint = new Paint();
        Bitmap overlay = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.OVERLAY));
        canvas.drawBitmap(bitmap, 0f, 0f, paint);

        // SRC_ATOP keeps each pixel's own alpha and replaces its colour with the tint scaled by
        // that alpha, so an opaque colour turns the sticker into a flat silhouette of that colour
        // with its edges intact. A fully transparent tint such as the default "#00000000" leaves
        // every pixel unchanged, which is how the default swatch shows the original.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(result);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bitmap, 0f, 0f, paint);
        return result;
    }

    /**
     * Writes the bitmap as a PNG to the fixed temp file; if the folder cannot be made it only logs
     * and leaves tempFile null, and write errors are logged, not thrown.
     */
    private void saveBitmapToFile(Bitmap bitmap) {
        tempFile = getTempImageFile();
        if (tempFile == null) {
            Log.d(logTag, "Error creating media file, check storage permissions: ");
            return;
        }
        try {
            FileOutputStream fos = new FileOutputStream(tempFile);
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d(logTag, "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d(logTag, "Error accessing file: " + e.getMessage());
        }
    }

    private void setSelectedColor(int color) {
        this.selectedColor = color;
    }

    /**
     * Always the same name under a hidden ".TEMP" folder on external storage, so each write
     * replaces the previous temp image; returns null only when the folder is missing and cannot be
     * created.
     */
    private File getTempImageFile() {
        File mediaStorageDir = new File(
                Environment.getExternalStorageDirectory() + "/.TEMP");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        return new File(mediaStorageDir.getPath() + File.separator
                + "img.png");
    }

    /**
     * Redraws the whole bitmap with a paint alpha of 0 to 255 onto a fresh ARGB_8888 canvas; the
     * pixels' own alpha is multiplied by it, so 255 keeps the image as is and 128 roughly halves
     * its opacity.
     */
    public Bitmap applyAlpha(Bitmap bmp, int transparency) {
        Bitmap bmpResult = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasResult = new Canvas(bmpResult);
        // Clears the new canvas to fully transparent so that faded pixels show nothing behind
        // them.
        canvasResult.drawARGB(0, 0, 0, 0);
        Paint paint = new Paint();
        paint.setAlpha(transparency);
        canvasResult.drawBitmap(bmp, 0, 0, paint);
        return bmpResult;
    }

    /**
     * Every palette entry has a mark view, and exactly one is shown at a time; callers hide them
     * all here and then show the one for the current choice.
     */
    public void hideSwatchMarks() {
        defaultSwatchMark.setVisibility(View.GONE);
        swatchMark1.setVisibility(View.GONE);
        swatchMark2.setVisibility(View.GONE);
        swatchMark3.setVisibility(View.GONE);
        swatchMark4.setVisibility(View.GONE);
        swatchMark5.setVisibility(View.GONE);
        swatchMark6.setVisibility(View.GONE);
        swatchMark7.setVisibility(View.GONE);
        swatchMark8.setVisibility(View.GONE);
        swatchMark9.setVisibility(View.GONE);
        swatchMark10.setVisibility(View.GONE);
        colorPickerMark.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        try {
            // Resets the stored "Common_Counter" preference to 0 and then calls updateCounter on
            // every click; any exception is logged so the click still reaches the switch below.
            AppUtils.savePreference(getContext(), "Common_Counter", 0);
            AppUtils.updateCounter(getContext());
        } catch (Exception e) {
            Logger.logException(e);
        }
        // These two calls run before the switch, so they happen for every click, including back
        // and OK.
        showInterstitial();
        rotateAd();
        switch (v.getId()) {
            // Each swatch case follows the same steps: tint the original with that swatch's
            // colour, show the result, move the mark, and reset the alpha bar. Tinting always
            // starts from originalBitmap, so earlier colours or fades never build up.
            case R.id.img_default:
                editState = "0";
                displayBitmap = tintBitmap(originalBitmap, Color.parseColor(defaultSwatchColor));
                stickerView.setImageBitmap(displayBitmap);
                hideSwatchMarks();
                defaultSwatchMark.setVisibility(View.VISIBLE);
                // Moving the bar to 255 re-enters onProgressChanged when the bar was elsewhere,
                // which redraws the new tint at full opacity and sets editState to "1".
                colorSeekBar.setProgress(255);
                break;
            case R.id.c1:
                editState = "0";
                displayBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor1));
                stickerView.setImageBitmap(displayBitmap);
                hideSwatchMarks();
                swatchMark1.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);
                break;
            case R.id.c2:
                editState = "0";
                displayBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor2));
                stickerView.setImageBitmap(displayBitmap);
                hideSwatchMarks();
                swatchMark2.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);
                break;
            case R.id.c3:
                editState = "0";
                displayBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor3));
                stickerView.setImageBitmap(displayBitmap);
                hideSwatchMarks();
                swatchMark3.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);
                break;
            case R.id.c4:
                editState = "0";
                displayBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor4));
                stickerView.setImageBitmap(displayBitmap);
                hideSwatchMarks();
                swatchMark4.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);
                break;
            case R.id.c5:
                editState = "0";
                displayBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor5));
                stickerView.setImageBitmap(displayBitmap);
                hideSwatchMarks();
                swatchMark5.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);
                break;
            case R.id.c6:
                editState = "0";
                displayBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor6));
                stickerView.setImageBitmap(displayBitmap);
                hideSwatchMarks();
                swatchMark6.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);
                break;
            case R.id.c7:
                editState = "0";
                displayBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor7));
                stickerView.setImageBitmap(displayBitmap);
                hideSwatchMarks();
                swatchMark7.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);
                break;
            case R.id.c8:
                editState = "0";
                displayBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor8));
                stickerView.setImageBitmap(displayBitmap);
                hideSwatchMarks();
                swatchMark8.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);
                break;
            case R.id.c9:
                editState = "0";
                displayBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor9));
                stickerView.setImageBitmap(displayBitmap);
                hideSwatchMarks();
                swatchMark9.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);
                break;
            case R.id.c10:
                editState = "0";
                displayBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor10));
                stickerView.setImageBitmap(displayBitmap);
                hideSwatchMarks();
                swatchMark10.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);
                break;
            case R.id.img_color_pk:
                // The picker shows a flower wheel with a lightness slider but no alpha slider or
                // text entry, so chosen colours are treated as opaque by the dialog.
                ColorPickerDialogBuilder
                        .with(this)
                        .setTitle("Choose color")
                        .initialColor(selectedColor)
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .density(10)
                        .setOnColorChangedListener(new OnColorChangedListener() {
                            @Override
                            public void onColorChanged(int selectedColor) {
                                Log.d("ColorPicker", "onColorChanged: 0x" + Integer.toHexString(selectedColor));
                            }
                        })
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {
                            }
                        })
                        .setPositiveButton("ok", new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                // Stored before anything else so the next picker opens on this
                                // colour even if the tint step below is skipped.
                                setSelectedColor(selectedColor);
                                // The sticker is recoloured only when the dialog reports a colour
                                // list; with a null list only selectedColor changes.
                                if (allColors != null) {
                                    StringBuilder sb = null;
                                    for (Integer color : allColors) {
                                        if (color == null)
                                            continue;
                                        if (sb == null)
                                            sb = new StringBuilder("Color List:");
                                        sb.append("\r\n#" + Integer.toHexString(color).toUpperCase());
                                    }
                                    // Like the swatches, this tints from the original, moves the
                                    // mark to the picker button and resets the alpha bar to 255.
                                    displayBitmap = tintBitmap(originalBitmap, selectedColor);
                                    stickerView.setImageBitmap(displayBitmap);
                                    hideSwatchMarks();
                                    colorPickerMark.setVisibility(View.VISIBLE);
                                    editState = "0";
                                    colorSeekBar.setProgress(255);
                                }
                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .showColorEdit(false)
                        .showColorPreview(true)
                        .showAlphaSlider(false)
                        .showLightnessSlider(true)
                        .setColorEditTextColor(ContextCompat.getColor(this, android.R.color.holo_blue_bright))
                        .build()
                        .show();
                break;
            // Saving captures the sticker view as it currently looks rather than a bitmap field;
            // the task broadcasts the saved path and closes this screen on success.
            case R.id.btn_ok:
                try {
                    Logger.log(logTag, "" + tempFile.getAbsolutePath());
                    new SaveFilesTask(true, false).execute(new ImageView[]{stickerView});
                } catch (Exception e) {
                    Logger.logException(e);
                }
                break;
            // Leaves without saving; nothing is sent back.
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stiker_edit);

        // Ad setup runs only when AppUtils reports ads enabled for this context.
        if (AppUtils.isAdEnabled(getContext())) {
            initAdView(R.id.adLayout);
            maybeShowInterstitial();
        }
        // Both states start at "0": the temp file has not been written and no alpha change has
        // been made.
        savedFlag = "0";
        editState = "0";
        externalDir = Environment.getExternalStorageDirectory();
        // Colour strings parsed by Color.parseColor in each swatch click and below for the swatch
        // previews; the default is fully transparent so it shows the sticker untinted.
        defaultSwatchColor = "#00000000";
        swatchColor1 = "#ffe0bd";
        swatchColor2 = "#ffcd94";
        swatchColor3 = "#eac086";
        swatchColor4 = "#ffad60";
        swatchColor5 = "#ffe39f";
        swatchColor6 = "#8d5524";
        swatchColor7 = "#c68642";
        swatchColor8 = "#e0ac69";
        swatchColor9 = "#f1c27d";
        swatchColor10 = "#ffdbac";

        okButton = (Button) findViewById(R.id.btn_ok);
        backButton = (Button) findViewById(R.id.btn_back);
        stickerView = (ImageView) findViewById(R.id.img_stiker);
        defaultSwatch = (ImageView) findViewById(R.id.img_default);
        colorSeekBar = (SeekBar) findViewById(R.id.seekbar_color);
        colorSeekBar.setOnSeekBarChangeListener(this);
        colorSwatch1 = (ImageView) findViewById(R.id.c1);
        colorSwatch2 = (ImageView) findViewById(R.id.c2);
        colorSwatch3 = (ImageView) findViewById(R.id.c3);
        colorSwatch4 = (ImageView) findViewById(R.id.c4);
        colorSwatch5 = (ImageView) findViewById(R.id.c5);
        colorSwatch6 = (ImageView) findViewById(R.id.c6);
        colorSwatch7 = (ImageView) findViewById(R.id.c7);
        colorSwatch8 = (ImageView) findViewById(R.id.c8);
        colorSwatch9 = (ImageView) findViewById(R.id.c9);
        colorSwatch10 = (ImageView) findViewById(R.id.c10);
        colorPickerButton = (ImageView) findViewById(R.id.img_color_pk);
        defaultSwatchMark = (ImageView) findViewById(R.id.img_default_r);
        swatchMark1 = (ImageView) findViewById(R.id.c1_r);
        swatchMark2 = (ImageView) findViewById(R.id.c2_r);
        swatchMark3 = (ImageView) findViewById(R.id.c3_r);
        swatchMark4 = (ImageView) findViewById(R.id.c4_r);
        swatchMark5 = (ImageView) findViewById(R.id.c5_r);
        swatchMark6 = (ImageView) findViewById(R.id.c6_r);
        swatchMark7 = (ImageView) findViewById(R.id.c7_r);
        swatchMark8 = (ImageView) findViewById(R.id.c8_r);
        swatchMark9 = (ImageView) findViewById(R.id.c9_r);
        swatchMark10 = (ImageView) findViewById(R.id.c10_r);
        colorPickerMark = (ImageView) findViewById(R.id.img_color_pk_r);

        // The screen opens with the default swatch marked, matching the untinted image shown once
        // loading finishes.
        hideSwatchMarks();
        defaultSwatchMark.setVisibility(View.VISIBLE);

        // The picker button is tinted with the configured theme colour, falling back to "#424242";
        // a bad colour string is logged and the button keeps its own look.
        try {
            int mColor = Color.parseColor(AppUtils.getConfig(getContext(), "APP_COLOR_THEME", "#424242"));
            colorPickerButton.setColorFilter(mColor, PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {
            Logger.logException(e);
        }

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor("#424242"));
        drawable.setCornerRadius(5);

        // Each swatch view gets a solid rounded rectangle of its colour, the corner radius being 5
        // pixels.
        GradientDrawable s1 = new GradientDrawable();
        s1.setColor(Color.parseColor(swatchColor1));
        s1.setCornerRadius(5);
        colorSwatch1.setImageDrawable(s1);

        GradientDrawable s2 = new GradientDrawable();
        s2.setColor(Color.parseColor(swatchColor2));
        s2.setCornerRadius(5);
        colorSwatch2.setImageDrawable(s2);

        GradientDrawable s3 = new GradientDrawable();
        s3.setColor(Color.parseColor(swatchColor3));
        s3.setCornerRadius(5);
        colorSwatch3.setImageDrawable(s3);

        GradientDrawable s4 = new GradientDrawable();
        s4.setColor(Color.parseColor(swatchColor4));
        s4.setCornerRadius(5);
        colorSwatch4.setImageDrawable(s4);

        GradientDrawable s5 = new GradientDrawable();
        s5.setColor(Color.parseColor(swatchColor5));
        s5.setCornerRadius(5);
        colorSwatch5.setImageDrawable(s5);

        GradientDrawable s6 = new GradientDrawable();
        s6.setColor(Color.parseColor(swatchColor6));
        s6.setCornerRadius(5);
        colorSwatch6.setImageDrawable(s6);

        GradientDrawable s7 = new GradientDrawable();
        s7.setColor(Color.parseColor(swatchColor7));
        s7.setCornerRadius(5);
        colorSwatch7.setImageDrawable(s7);

        GradientDrawable s8 = new GradientDrawable();
        s8.setColor(Color.parseColor(swatchColor8));
        s8.setCornerRadius(5);
        colorSwatch8.setImageDrawable(s8);

        GradientDrawable s9 = new GradientDrawable();
        s9.setColor(Color.parseColor(swatchColor9));
        s9.setCornerRadius(5);
        colorSwatch9.setImageDrawable(s9);

        GradientDrawable s10 = new GradientDrawable();
        s10.setColor(Color.parseColor(swatchColor10));
        s10.setCornerRadius(5);
        colorSwatch10.setImageDrawable(s10);

        // All palette views and both buttons share this activity's onClick, which tells them apart
        // by id.
        defaultSwatch.setOnClickListener(this);
        colorSwatch1.setOnClickListener(this);
        colorSwatch2.setOnClickListener(this);
        colorSwatch3.setOnClickListener(this);
        colorSwatch4.setOnClickListener(this);
        colorSwatch5.setOnClickListener(this);
        colorSwatch6.setOnClickListener(this);
        colorSwatch7.setOnClickListener(this);
        colorSwatch8.setOnClickListener(this);
        colorSwatch9.setOnClickListener(this);
        colorSwatch10.setOnClickListener(this);
        colorPickerButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // The sticker is requested twice, from Glide and from the universal image loader, and both
        // callbacks do the same work, so whichever finishes sets the bitmap fields and the later
        // one replaces them.
        imageLoader = ImageLoader.getInstance();
        stickerPath = getIntent().getStringExtra("sticker_path");
        Logger.log(logTag, "stiker_path--------" + stickerPath);
        Glide.with(getApplicationContext())
                .load(stickerPath)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap arg0, GlideAnimation<? super Bitmap> arg1) {
                        // Loading resets the view to the default tint; any colour chosen before
                        // this callback arrives is replaced.
                        originalBitmap = arg0;
                        displayBitmap = tintBitmap(originalBitmap, Color.parseColor(defaultSwatchColor));
                        stickerView.setImageBitmap(displayBitmap);

                        // savedFlag makes only the first load that arrives write the temp file;
                        // the second sees "1" and skips it.
                        if (savedFlag.equals("0")) {
                            savedFlag = "1";
                            saveBitmapToFile(originalBitmap);
                        }
                    }
                });
        // If this load fails or is cancelled nothing happens here, and the screen relies on the
        // Glide load above.
        imageLoader.loadImage("file://" + stickerPath, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String arg0, View arg1) {
            }

            @Override
            public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                // Same steps as the Glide callback: keep the raw bitmap, show it untinted and
                // write the temp file if it has not been written yet.
                originalBitmap = arg2;
                displayBitmap = tintBitmap(originalBitmap, Color.parseColor(defaultSwatchColor));
                stickerView.setImageBitmap(displayBitmap);

                if (savedFlag.equals("0")) {
                    savedFlag = "1";
                    saveBitmapToFile(originalBitmap);
                }
            }

            @Override
            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
            }

            @Override
            public void onLoadingCancelled(String arg0, View arg1) {
            }
        });
        // The hue bar is wired last; its listener only changes the view's colour filter, so it
        // works even before a bitmap arrives.
        adjustSeekBar = (SeekBar) findViewById(R.id.seekbar_adjust_color);
        adjustSeekBar.setOnSeekBarChangeListener(hueSeekListener);

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Set before the null check, so even a move made before loading marks the sticker as
        // alpha-edited.
        editState = "1";

        // Alpha is always applied to displayBitmap, not to the previous result. Moving the bar
        // back up therefore restores opacity instead of fading further. Before the sticker has
        // loaded there is nothing to fade.
        if (displayBitmap == null) {
            return;
        }
        // Example: progress 64 keeps about a quarter of each pixel's opacity; progress 0 makes the
        // sticker invisible while still keeping its size in the view.
        adjustedBitmap = applyAlpha(displayBitmap, progress);
        stickerView.setImageBitmap(applyAlpha(displayBitmap, progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Raw AsyncTask: onPreExecute shows the progress view, the save runs on a worker thread, and
     * onPostExecute on the main thread handles the result.
     */
    private class SaveFilesTask extends AsyncTask {

        /**
         * shouldFinish takes priority over shouldBroadcast; the OK button passes broadcast only,
         * so on success this screen broadcasts and then finishes itself.
         */
        final boolean shouldBroadcast, shouldFinish;

        public SaveFilesTask(boolean shouldBroadcast,
                             boolean shouldFinish) {
            this.shouldBroadcast = shouldBroadcast;
            this.shouldFinish = shouldFinish;
        }

        /**
         * The params are the ImageView array given to execute; only its first view is saved.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return saveStickerToFile((ImageView[]) params);
        }

        /**
         * Returns the saved file path, or null when the view yields no bitmap or saving throws;
         * the exception is logged and not rethrown.
         */
        protected String saveStickerToFile(ImageView... params) {
            String path = null;
            try {
                // Captures what the view currently draws, so the saved file holds the tint and
                // alpha as shown at that moment.
                Bitmap bitmap = AppUtils.getBitmapFromView(params[0]);
                if (bitmap != null) {
                    path = AppUtils.saveBitmap(getContext(), bitmap, "temp", saveQuality, saveFormat);
                }
            } catch (Exception e) {
                Logger.logException(getContext(), "SaveFilesTask", e);
            }
            return path;
        }

        @Override
        protected void onPostExecute(Object result) {
            handleSaveResult((String) result);
        }

        /**
         * The progress view is shown on the main thread before the background save starts and is
         * hidden again in handleSaveResult.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            toggleProgressBarView(true);
        }

        /**
         * A null or empty path only hides the progress view, so the screen stays open with no
         * message; only an exception while handling the result shows the failure toast.
         */
        protected void handleSaveResult(String result) {
            super.onPostExecute(result);
            try {
                toggleProgressBarView(false);
                if (result != null && result.length() != 0) {
                    // Finishing without broadcasting is not used by the OK button, which passes
                    // false here.
                    if (shouldFinish) {
                        getContext().finish();
                    } else if (shouldBroadcast) {
                        // First broadcast: action "ACTION_LIST" with "FINISHLIST" set to "FINISH",
                        // sent as a global broadcast for any receiver registered for that action.
                        Intent localIntent = new Intent();
                        localIntent.setAction("ACTION_LIST");
                        Bundle bundle = new Bundle();
                        bundle.putString("FINISHLIST", "FINISH");
                        localIntent.putExtras(bundle);
                        sendBroadcast(localIntent);

                        // Second broadcast: action "ACTION_DASH" carrying the newly saved file
                        // path under "sticker_path", the same key this screen read its input from;
                        // this screen finishes right after sending it.
                        Intent localIntent2 = new Intent();
                        localIntent2.setAction("ACTION_DASH");
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("sticker_path", result);
                        localIntent2.putExtras(bundle2);
                        sendBroadcast(localIntent2);
                        finish();
                    }
                }
            } catch (Exception e) {
                // Any exception from hiding the progress view, broadcasting or finishing ends up
                // here as a short failure toast and a logged exception.
                Toast.makeText(getContext(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                Logger.logException(e);
            }
        }
    }
}
