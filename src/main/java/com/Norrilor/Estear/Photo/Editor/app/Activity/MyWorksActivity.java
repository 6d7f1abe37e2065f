/*
 * Shows the saved frames nine at a time in nine image slots, pages through them with next and
 * previous buttons, and opens the chosen frame in ImageViewsActivity. onCreate gets the shared
 * image loader and binds the views, and binding posts the first loadFrames run. loadFrames refills
 * frameItems from AppUtils.getSavedFrames when storage permission is held, and changePage moves
 * currentPage, clears the slots and redraws them through loadPageImages. Each slot's progress bar
 * follows its image load, and each slot's tag carries the FrameItem read by the click handler.
 * Every press of a page button also shows an interstitial and rotates the ad, and returning from
 * the viewer reloads the list and keeps the page where it can.
 */
package com.Norrilor.Estear.Photo.Editor.app.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Norrilor.Estear.Photo.Editor.app.R;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.dialog.MessageHelper;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.model.FrameItem;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.utils.ImageUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * Permission, ad, context and progress-view helpers called here come from AdBaseActivity, so their
 * behaviour is defined there.
 */
public class MyWorksActivity extends AdBaseActivity {

    /**
     * Log tag taken from the runtime class, so a subclass would log under its own simple name.
     */
    private String tag = getClass().getSimpleName();

    private ImageView nextIcon;
    private ImageView previousIcon;
    private FrameLayout nextButton;
    private FrameLayout previousButton;
    /**
     * The nine slots map in order to offsets 0 to 8 from currentPage * itemsPerPage, and
     * photoClickListener and loadPageImages both rely on this order.
     */
    private ImageView photoView1;
    private ImageView photoView2;
    private ImageView photoView3;
    private ImageView photoView4;
    private ImageView photoView5;
    private ImageView photoView6;
    private ImageView photoView7;
    private ImageView photoView8;
    private ImageView photoView9;
    private TextView noMediaText;
    private TextView pageText;
    /**
     * Progress bar N belongs to photoView N and is shown only while that slot's image is loading.
     */
    private ProgressBar progressBar1;
    private ProgressBar progressBar2;
    private ProgressBar progressBar3;
    private ProgressBar progressBar4;
    private ProgressBar progressBar5;
    private ProgressBar progressBar6;
    private ProgressBar progressBar7;
    private ProgressBar progressBar8;
    private ProgressBar progressBar9;
    private MessageHelper stickerHelper = new MessageHelper();
    /**
     * Built with the activity, so its Runnables run on the thread that created the activity;
     * loadFrames posts through it so the reload runs after the current call returns.
     */
    private Handler mainHandler = new Handler();
    /**
     * Saved frames in the order AppUtils.getSavedFrames returns them, cleared and refilled by each
     * loadFrames run; slot tags and the viewer's start position are indexes into this list.
     */
    private ArrayList<FrameItem> frameItems = new ArrayList<>();
    /**
     * Set in initImageLoader, which onCreate runs before bindViews, and stays null if getInstance
     * throws.
     */
    ImageLoader imageLoader;

    /**
     * Must match the nine slots, since page starts, slot positions and last-page checks all divide
     * or multiply by it.
     */
    private int itemsPerPage = 9;
    /**
     * Zero-based; pageText shows it plus one.
     */
    private int currentPage = 0;
    /**
     * Copy of frameItems.size() refreshed only in loadPageImages, so between a reload and the next
     * draw it still holds the previous count, and pageClickListener reads that value.
     */
    private int totalItems = 0;

    // The colour is only parsed; no view is tinted.
    private void tintDarkGray() {
        Color.parseColor("#4D4D4D");
    }

    /**
     * Called with resetDefaultGray when a page change goes ahead; like tintDarkGray it only parses
     * a colour, so it changes nothing on screen.
     */
    private void tintDefaultGray() {
        Color.parseColor("#424242");
    }

    private void resetDarkGray() {
        Color.parseColor("#4D4D4D");
    }

    private void resetDefaultGray() {
        Color.parseColor("#424242");
    }

    /**
     * Handles clicks on all nine slots and works out which list index was tapped before opening
     * the viewer.
     */
    View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            boolean permissionGranted = true;

            // Without storage permission the request is sent and this click is dropped, so the
            // user has to tap again after granting it.
            if (!hasStoragePermission()) {
                permissionGranted = false;
                requestStoragePermission(AppConstants.REQUEST_STORAGE_PERMISSION);
            }

            if (permissionGranted) {
                // The tag is the FrameItem set by loadPageImages; clearImageViews sets it to null,
                // so a slot past the list end logs instead of opening anything.
                FrameItem item = (FrameItem) view.getTag();
                if (item != null) {
                    // Absolute index is page start plus slot offset, e.g. page 2 and photoView4
                    // give 2 * 9 + 3 = 21.
                    int tempPosition = currentPage * itemsPerPage;
                    if (view == photoView1) {
                        // no calculation required
                    } else if (view == photoView2) {
                        tempPosition++;
                    } else if (view == photoView3) {
                        tempPosition += 2;
                    } else if (view == photoView4) {
                        tempPosition += 3;
                    } else if (view == photoView5) {
                        tempPosition += 4;
                    } else if (view == photoView6) {
                        tempPosition += 5;
                    } else if (view == photoView7) {
                        tempPosition += 6;
                    } else if (view == photoView8) {
                        tempPosition += 7;
                    } else if (view == photoView9) {
                        tempPosition += 8;
                    }
                    openImageViewer(item, tempPosition);
                } else {
                    Logger.log(tag, "No photo");
                }
            }
        }
    };

    /**
     * Any press that reaches a page button shows an interstitial and rotates the ad, even when the
     * page does not change.
     */
    View.OnClickListener pageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // totalItems is 0 before the first draw and after a draw with no frames, so the
            // buttons then only log.
            if (totalItems != 0) {
                if (view == nextButton) {
                    Logger.log(tag, "page number:" + totalItems / itemsPerPage);
                    // When the count is not a multiple of nine, totalItems / itemsPerPage is the
                    // last page index: 20 items give 20 / 9 = 2, pages 0 to 2, so next on page 2
                    // stays put.
                    if (currentPage == (totalItems / itemsPerPage)) {
                        tintDarkGray();
                        showInterstitial();
                        rotateAd();
                    } else {
                        // Covers counts that are multiples of nine, where the division is one past
                        // the last page: with 18 items, 18 / 9 = 2, and on page 1 start is 18,
                        // equal to the size, so there is no next page.
                        int start = (currentPage + 1) * itemsPerPage;

                        if (frameItems.size() == start) {
                            tintDarkGray();
                            showInterstitial();
                            rotateAd();
                        } else {
                            tintDefaultGray();
                            resetDefaultGray();
                            changePage(1);
                            showInterstitial();
                            rotateAd();
                        }
                    }
                } else if (view == previousButton) {
                    // Page 0 has no previous page, so only the ad calls run.
                    if (currentPage == 0) {
                        resetDarkGray();
                        showInterstitial();
                        rotateAd();
                    } else {
                        tintDefaultGray();
                        resetDefaultGray();
                        changePage(-1);
                        showInterstitial();
                        rotateAd();
                    }
                }
            } else {
                Logger.log(tag, "total page is " + totalItems);
            }
        }
    };

    /**
     * Resets every slot to transperent_full with no tag and hides every progress bar, so slots
     * past the list end look blank and ignore clicks. cancelDisplayTask drops a pending load for
     * the view, so an image requested for the previous page does not land in the slot after
     * paging.
     */
    private void clearImageViews() {
        // One try covers every view: an exception, such as one from a null imageLoader, is logged,
        // and the views after it keep their old image and tag.
        try {
            if (photoView1 != null) {
                photoView1.invalidate();
                photoView1.setImageBitmap(null);
                photoView1.setImageResource(R.drawable.transperent_full);
                photoView1.setTag(null);
                imageLoader.cancelDisplayTask(photoView1);
            }
            if (photoView2 != null) {
                photoView2.invalidate();
                photoView2.setImageBitmap(null);
                photoView2.setImageResource(R.drawable.transperent_full);
                photoView2.setTag(null);
                imageLoader.cancelDisplayTask(photoView2);
            }
            if (photoView3 != null) {
                photoView3.invalidate();
                photoView3.setImageBitmap(null);
                photoView3.setImageResource(R.drawable.transperent_full);
                photoView3.setTag(null);
                imageLoader.cancelDisplayTask(photoView3);
            }
            if (photoView4 != null) {
                photoView4.invalidate();
                photoView4.setImageBitmap(null);
                photoView4.setImageResource(R.drawable.transperent_full);
                photoView4.setTag(null);
                imageLoader.cancelDisplayTask(photoView4);
            }
            if (photoView5 != null) {
                photoView5.invalidate();
                photoView5.setImageBitmap(null);
                photoView5.setImageResource(R.drawable.transperent_full);
                photoView5.setTag(null);
                imageLoader.cancelDisplayTask(photoView5);
            }
            if (photoView6 != null) {
                photoView6.invalidate();
                photoView6.setImageBitmap(null);
                photoView6.setImageResource(R.drawable.transperent_full);
                photoView6.setTag(null);
                imageLoader.cancelDisplayTask(photoView6);
            }
            if (photoView7 != null) {
                photoView7.invalidate();
                photoView7.setImageBitmap(null);
                photoView7.setImageResource(R.drawable.transperent_full);
                photoView7.setTag(null);
                imageLoader.cancelDisplayTask(photoView7);
            }
            if (photoView8 != null) {
                photoView8.invalidate();
                photoView8.setImageBitmap(null);
                photoView8.setImageResource(R.drawable.transperent_full);
                photoView8.setTag(null);
                imageLoader.cancelDisplayTask(photoView8);
            }
            if (photoView9 != null) {
                photoView9.invalidate();
                photoView9.setImageBitmap(null);
                photoView9.setImageResource(R.drawable.transperent_full);
                photoView9.setTag(null);
                imageLoader.cancelDisplayTask(photoView9);
            }
            if (progressBar1 != null) {
                setProgressBar1Visible(false);
            }
            if (progressBar2 != null) {
                setProgressBar2Visible(false);
            }
            if (progressBar3 != null) {
                setProgressBar3Visible(false);
            }
            if (progressBar4 != null) {
                setProgressBar4Visible(false);
            }
            if (progressBar5 != null) {
                setProgressBar5Visible(false);
            }
            if (progressBar6 != null) {
                setProgressBar6Visible(false);
            }
            if (progressBar7 != null) {
                setProgressBar7Visible(false);
            }
            if (progressBar8 != null) {
                setProgressBar8Visible(false);
            }
            if (progressBar9 != null) {
                setProgressBar9Visible(false);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The viewer gets the selected item as Gson JSON plus its absolute index and the total count,
     * both as decimal strings.
     */
    private void openImageViewer(FrameItem selectedItem, int tempPosition) {
        try {
            Gson gson = new Gson();
            String data = gson.toJson(selectedItem);
            Logger.log(tag, "FrameCategory::" + data);
            Intent intent = new Intent(this, ImageViewsActivity.class);
            intent.putExtra("start", tempPosition + "");
            intent.putExtra("total", totalItems + "");
            intent.putExtra("FrameCategory", data);
            // Request code 555 is the one onActivityResult checks before reloading the grid.
            startActivityForResult(intent, 555);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * getInstance returns Universal Image Loader's shared instance; a failure is only logged and
     * leaves imageLoader null.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Binds every view and hides all progress bars and the empty-state text, then starts the first
     * load. Views must be bound before tintProgressBars tints the bars.
     */
    private void bindViews() {
        noMediaText = (TextView) findViewById(R.id.imgNoMedia);
        noMediaText.setBackgroundResource(R.drawable.bg_white);
        noMediaText.setText(R.string.no_download);
        noMediaText.setVisibility(View.GONE);
        // pageText starts hidden; loadPageImages only sets its text.
        pageText = (TextView) findViewById(R.id.txt_page);
        pageText.setVisibility(View.INVISIBLE);
        nextIcon = (ImageView) findViewById(R.id.img_next);
        nextButton = (FrameLayout) findViewById(R.id.frm_next);
        nextButton.setOnClickListener(pageClickListener);
        previousIcon = (ImageView) findViewById(R.id.img_previous);
        previousButton = (FrameLayout) findViewById(R.id.frm_previous);
        previousButton.setOnClickListener(pageClickListener);
        photoView1 = (ImageView) findViewById(R.id.image01);
        photoView1.setOnClickListener(photoClickListener);
        photoView2 = (ImageView) findViewById(R.id.image02);
        photoView2.setOnClickListener(photoClickListener);
        photoView3 = (ImageView) findViewById(R.id.image03);
        photoView3.setOnClickListener(photoClickListener);
        photoView4 = (ImageView) findViewById(R.id.image04);
        photoView4.setOnClickListener(photoClickListener);
        photoView5 = (ImageView) findViewById(R.id.image05);
        photoView5.setOnClickListener(photoClickListener);
        photoView6 = (ImageView) findViewById(R.id.image06);
        photoView6.setOnClickListener(photoClickListener);
        photoView7 = (ImageView) findViewById(R.id.image07);
        photoView7.setOnClickListener(photoClickListener);
        photoView8 = (ImageView) findViewById(R.id.image08);
        photoView8.setOnClickListener(photoClickListener);
        photoView9 = (ImageView) findViewById(R.id.image09);
        photoView9.setOnClickListener(photoClickListener);
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar01);
        progressBar1.setVisibility(View.GONE);
        progressBar2 = (ProgressBar) findViewById(R.id.progressBar02);
        progressBar2.setVisibility(View.GONE);
        progressBar3 = (ProgressBar) findViewById(R.id.progressBar03);
        progressBar3.setVisibility(View.GONE);
        progressBar4 = (ProgressBar) findViewById(R.id.progressBar04);
        progressBar4.setVisibility(View.GONE);
        progressBar5 = (ProgressBar) findViewById(R.id.progressBar05);
        progressBar5.setVisibility(View.GONE);
        progressBar6 = (ProgressBar) findViewById(R.id.progressBar06);
        progressBar6.setVisibility(View.GONE);
        progressBar7 = (ProgressBar) findViewById(R.id.progressBar07);
        progressBar7.setVisibility(View.GONE);
        progressBar8 = (ProgressBar) findViewById(R.id.progressBar08);
        progressBar8.setVisibility(View.GONE);
        progressBar9 = (ProgressBar) findViewById(R.id.progressBar09);
        progressBar9.setVisibility(View.GONE);
        tintProgressBars();
        // -2 matches no branch in changePage, so currentPage stays 0 for the first draw; the load
        // is posted and runs after bindViews and onCreate return.
        loadFrames(-2);
    }

    /**
     * Shows the empty-state text only when the list holds no frames, which also covers a load
     * without storage permission, because loadFrames clears the list first.
     */
    private void updateEmptyState() {
        if (frameItems != null && frameItems.isEmpty()) {
            if (noMediaText.getVisibility() == View.GONE) {
                noMediaText.setVisibility(View.VISIBLE);
            }
            resetDarkGray();
            tintDarkGray();
        } else {
            if (noMediaText.getVisibility() == View.VISIBLE) {
                noMediaText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With 1 to 8 items page 0 is both first and last, so both checks match, e.g. 5 / 9 = 0.
     */
    private void updateNavButtons() {
        if (currentPage == (totalItems / itemsPerPage)) {
            tintDarkGray();
        }
        if (currentPage == 0) {
            resetDarkGray();
        }
    }

    /**
     * Runs on mainHandler's thread after the current message. The list is always cleared but is
     * refilled and redrawn only with storage permission; without it changePage is skipped, so the
     * slots and totalItems keep their old values. tempPosition is passed to changePage as its
     * step.
     */
    public void loadFrames(final int tempPosition) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                frameItems.clear();
                if (hasStoragePermission()) {
                    frameItems.addAll(AppUtils.getSavedFrames());
                    changePage(tempPosition);
                }
                updateEmptyState();
            }
        });
    }

    /**
     * Steps are 1 for next, -1 for previous, 0 for the first page and 2 to keep the page unless it
     * now starts past the list end; any other value, such as -2, leaves currentPage as is. Callers
     * keep the page in range: pageClickListener passes 1 or -1 only after its own checks.
     */
    public void changePage(int step) {
        try {
            // Clearing first leaves slots past the list end blank, because loadPageImages fills
            // only slots that have an item.
            clearImageViews();
            if (step == 1) {
                currentPage = currentPage + 1;
            } else if (step == -1) {
                currentPage = currentPage - 1;
            } else if (step == 0) {
                currentPage = 0;
            } else if (step == 2) {
                // Used after the viewer returns: e.g. on page 2 with 19 items (start 18), if one
                // frame is removed then 18 > 18 fails and the previous click moves to page 1.
                if (frameItems.size() > 0) {
                    int start = currentPage * itemsPerPage;
                    Logger.log(tag, "frameData.size():" + frameItems.size());
                    Logger.log(tag, "start:" + start);
                    if (frameItems.size() > start) {
                        Logger.log(tag, "No Need previous click");
                    } else {
                        Logger.log(tag, "Need previous click");
                        // performClick runs pageClickListener, which reads the totalItems left by
                        // the last draw; if it is non-zero and the page is not 0, it calls
                        // changePage(-1), which redraws before this method reaches its own
                        // loadPageImages.
                        previousButton.performClick();
                    }
                }
            }
            loadPageImages();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Fills up to nine slots from index currentPage * 9. Slots past the end of the list stay
     * cleared. On an empty list nothing is drawn and totalItems becomes 0, so paging stops.
     */
    private void loadPageImages() {
        // totalItems is refreshed at every draw, and the paging listener depends on that.
        int tempFramesSize = frameItems.size();
        totalItems = tempFramesSize;
        if (tempFramesSize > 0) {
            Logger.log(tag, "total images :" + totalItems);
            // One-based page number for display.
            pageText.setText((currentPage + 1) + "");
            int start = currentPage * itemsPerPage;
            updateNavButtons();
            // Slot k (0 to 8) gets item start + k only if the list reaches that index, and stores
            // it as the view tag for photoClickListener.
            if (frameItems.size() > start) {
                photoView1.setTag(frameItems.get(start));
                imageLoader
                        .displayImage(ImageUtils.getImageUri(
                                getContext(), frameItems.get(start)),
                                photoView1, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                // The slot's progress bar follows the loader callbacks: shown when
                                // loading starts, hidden on complete, fail or cancel.
                                setProgressBar1Visible(true);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                                setProgressBar1Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                          FailReason failReason) {
                                // On failure the same item is displayed once more without a
                                // listener, so no progress bar shows during that retry;
                                // frameItems.get(start) is read again when the callback runs.
                                setProgressBar1Visible(false);
                                imageLoader.displayImage(
                                        ImageUtils.getImageUri(
                                                getContext(), frameItems.get(start)), photoView1);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setProgressBar1Visible(false);
                            }

                        });
            }
            // Slots 2 to 9 repeat the slot 1 pattern with offsets 1 to 8, each with its own
            // progress bar.
            if (frameItems.size() > start + 1) {
                photoView2.setTag(frameItems.get(start + 1));
                imageLoader
                        .displayImage(ImageUtils.getImageUri(
                                getContext(), frameItems.get(start + 1)),
                                photoView2, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setProgressBar2Visible(true);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                                setProgressBar2Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                          FailReason failReason) {
                                setProgressBar2Visible(false);
                                imageLoader.displayImage(
                                        ImageUtils.getImageUri(getContext(), frameItems.get(start + 1)), photoView2);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setProgressBar2Visible(false);
                            }

                        });
            }
            if (frameItems.size() > start + 2) {
                photoView3.setTag(frameItems.get(start + 2));
                imageLoader
                        .displayImage(ImageUtils.getImageUri(
                                getContext(), frameItems.get(start + 2)),
                                photoView3, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setProgressBar3Visible(true);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                                setProgressBar3Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                          FailReason failReason) {
                                setProgressBar3Visible(false);
                                imageLoader.displayImage(
                                        ImageUtils.getImageUri(getContext(), frameItems.get(start + 2)), photoView3);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setProgressBar3Visible(false);
                            }

                        });
            }
            if (frameItems.size() > start + 3) {
                photoView4.setTag(frameItems.get(start + 3));
                imageLoader
                        .displayImage(ImageUtils.getImageUri(
                                getContext(), frameItems.get(start + 3)),
                                photoView4, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setProgressBar4Visible(true);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                                setProgressBar4Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                          FailReason failReason) {
                                setProgressBar4Visible(false);
                                imageLoader.displayImage(
                                        ImageUtils.getImageUri(getContext(), frameItems.get(start + 3)), photoView4);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setProgressBar4Visible(false);
                            }

                        });
            }
            if (frameItems.size() > start + 4) {
                photoView5.setTag(frameItems.get(start + 4));
                imageLoader
                        .displayImage(ImageUtils.getImageUri(
                                getContext(), frameItems.get(start + 4)),
                                photoView5, new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {
                                        setProgressBar5Visible(true);
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                                        setProgressBar5Visible(false);
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view,
                                                  FailReason failReason) {
                                        setProgressBar5Visible(false);
                                        imageLoader.displayImage(
                                                ImageUtils.getImageUri(getContext(), frameItems.get(start + 4)), photoView5);
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {
                                        setProgressBar5Visible(false);
                                    }

                                });
            }
            if (frameItems.size() > start + 5) {
                photoView6.setTag(frameItems.get(start + 5));
                imageLoader
                        .displayImage(ImageUtils.getImageUri(
                                getContext(), frameItems.get(start + 5)),
                                photoView6, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setProgressBar6Visible(true);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                                setProgressBar6Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                          FailReason failReason) {
                                setProgressBar6Visible(false);
                                imageLoader.displayImage(
                                        ImageUtils.getImageUri(getContext(), frameItems.get(start + 5)), photoView6);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setProgressBar6Visible(false);
                            }

                        });
            }
            if (frameItems.size() > start + 6) {
                photoView7.setTag(frameItems.get(start + 6));
                imageLoader
                        .displayImage(ImageUtils.getImageUri(
                                getContext(), frameItems.get(start + 6)),
                                photoView7, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setProgressBar7Visible(true);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                                setProgressBar7Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                          FailReason failReason) {
                                setProgressBar7Visible(false);
                                imageLoader.displayImage(
                                        ImageUtils.getImageUri(getContext(), frameItems.get(start + 6)), photoView7);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setProgressBar7Visible(false);
                            }

                        });
            }
            if (frameItems.size() > start + 7) {
                photoView8.setTag(frameItems.get(start + 7));
                imageLoader
                        .displayImage(ImageUtils.getImageUri(
                                getContext(), frameItems.get(start + 7)),
                                photoView8, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setProgressBar8Visible(true);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                                setProgressBar8Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                          FailReason failReason) {
                                setProgressBar8Visible(false);
                                imageLoader.displayImage(
                                        ImageUtils.getImageUri(getContext(), frameItems.get(start + 7)), photoView8);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setProgressBar8Visible(false);
                            }

                        });

            }
            // Last slot, offset 8: a full page covers indexes start to start + 8.
            if (frameItems.size() > start + 8) {
                photoView9.setTag(frameItems.get(start + 8));
                imageLoader
                        .displayImage(ImageUtils.getImageUri(
                                getContext(), frameItems.get(start + 8)),
                                photoView9, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setProgressBar9Visible(true);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                                setProgressBar9Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                          FailReason failReason) {
                                setProgressBar9Visible(false);
                                imageLoader.displayImage(
                                        ImageUtils.getImageUri(getContext(), frameItems.get(start + 8)), photoView9);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setProgressBar9Visible(false);
                            }

                        });
            }
        }
    }

    /**
     * Hides with GONE rather than INVISIBLE; called from slot 1's loader callbacks and from
     * clearImageViews.
     */
    public void setProgressBar1Visible(final boolean show) {
        if (show) {
            progressBar1.setVisibility(View.VISIBLE);
        } else {
            progressBar1.setVisibility(View.GONE);

        }
    }

    /**
     * The same switch for slot 2; the methods for slots 3 to 9 below follow this pattern.
     */
    public void setProgressBar2Visible(final boolean show) {
        if (show) {
            progressBar2.setVisibility(View.VISIBLE);
        } else {
            progressBar2.setVisibility(View.GONE);
        }
    }

    public void setProgressBar3Visible(final boolean show) {
        if (show) {
            progressBar3.setVisibility(View.VISIBLE);
        } else {
            progressBar3.setVisibility(View.GONE);
        }
    }

    public void setProgressBar4Visible(final boolean show) {
        if (show) {
            progressBar4.setVisibility(View.VISIBLE);
        } else {
            progressBar4.setVisibility(View.GONE);
        }
    }

    /**
     * Tints each bar's indeterminate drawable with the APP_COLOR_THEME config value, which
     * defaults to #424242, using MULTIPLY so the colour scales the drawable's own colours. If the
     * value is not a colour, Color.parseColor throws before any bar is tinted, and the exception
     * is only logged.
     */
    public void tintProgressBars() {
        try {
            int colorDefault = Color.parseColor("#424242");
            int colorInt = Color.parseColor(AppUtils.getConfig(
                    getContext(), "APP_COLOR_THEME", "#424242"));
            progressBar1.getIndeterminateDrawable().setColorFilter(colorInt,
                    PorterDuff.Mode.MULTIPLY);
            progressBar2.getIndeterminateDrawable().setColorFilter(colorInt,
                    PorterDuff.Mode.MULTIPLY);
            progressBar3.getIndeterminateDrawable().setColorFilter(colorInt,
                    PorterDuff.Mode.MULTIPLY);
            progressBar4.getIndeterminateDrawable().setColorFilter(colorInt,
                    PorterDuff.Mode.MULTIPLY);
            progressBar5.getIndeterminateDrawable().setColorFilter(colorInt,
                    PorterDuff.Mode.MULTIPLY);
            progressBar6.getIndeterminateDrawable().setColorFilter(colorInt,
                    PorterDuff.Mode.MULTIPLY);
            progressBar7.getIndeterminateDrawable().setColorFilter(colorInt,
                    PorterDuff.Mode.MULTIPLY);
            progressBar8.getIndeterminateDrawable().setColorFilter(colorInt,
                    PorterDuff.Mode.MULTIPLY);
            progressBar9.getIndeterminateDrawable().setColorFilter(colorInt,
                    PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void setProgressBar5Visible(final boolean show) {
        if (show) {
            progressBar5.setVisibility(View.VISIBLE);
        } else {
            progressBar5.setVisibility(View.GONE);
        }
    }

    /**
     * Empties all nine slots in three passes, each in its own try, so a failure in one pass does
     * not stop the next. onDestroy calls it after clearImageViews.
     */
    public void clearImages() {
        try {
            photoView1.setImageBitmap(null);
            photoView2.setImageBitmap(null);
            photoView3.setImageBitmap(null);
            photoView4.setImageBitmap(null);
            photoView5.setImageBitmap(null);
            photoView6.setImageBitmap(null);
            photoView7.setImageBitmap(null);
            photoView8.setImageBitmap(null);
            photoView9.setImageBitmap(null);
        } catch (Exception e) {
            Logger.logException(e);
        }
        try {
            photoView1.setImageResource(0);
            photoView2.setImageResource(0);
            photoView3.setImageResource(0);
            photoView4.setImageResource(0);
            photoView5.setImageResource(0);
            photoView6.setImageResource(0);
            photoView7.setImageResource(0);
            photoView8.setImageResource(0);
            photoView9.setImageResource(0);
        } catch (Exception e) {
            Logger.logException(e);
        }
        try {
            photoView1.setImageDrawable(null);
            photoView2.setImageDrawable(null);
            photoView3.setImageDrawable(null);
            photoView4.setImageDrawable(null);
            photoView5.setImageDrawable(null);
            photoView6.setImageDrawable(null);
            photoView7.setImageDrawable(null);
            photoView8.setImageDrawable(null);
            photoView9.setImageDrawable(null);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void setProgressBar6Visible(final boolean show) {
        if (show) {
            progressBar6.setVisibility(View.VISIBLE);
        } else {
            progressBar6.setVisibility(View.GONE);
        }
    }

    public void setProgressBar7Visible(final boolean show) {
        if (show) {
            progressBar7.setVisibility(View.VISIBLE);
        } else {
            progressBar7.setVisibility(View.GONE);
        }
    }

    public void setProgressBar8Visible(final boolean show) {
        if (show) {
            progressBar8.setVisibility(View.VISIBLE);
        } else {
            progressBar8.setVisibility(View.GONE);
        }
    }

    public void setProgressBar9Visible(final boolean show) {
        if (show) {
            progressBar9.setVisibility(View.VISIBLE);
        } else {
            progressBar9.setVisibility(View.GONE);
        }
    }

    /**
     * toggleProgressBarView(false) runs for every result. Only request 555, from openImageViewer,
     * reloads the list, and it uses step 2 so the current page is kept unless it now starts past
     * the end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        toggleProgressBarView(false);
        if (requestCode == 555) {
            try {
                loadFrames(2);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * setContentView must come before bindViews, which looks up every view in activity_gallary.
     * initImageLoader also runs first, so the posted first load has a loader. Ad setup runs only
     * when AppUtils.isAdEnabled returns true.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallary);
        initImageLoader();
        bindViews();
        if (AppUtils.isAdEnabled(getContext())) {
            initAdView(R.id.adLayout);
            maybeShowInterstitial();
        }
    }

    /**
     * Ad views are removed and the slots cleared, which cancels their pending loads, before
     * super.onDestroy runs.
     */
    @Override
    public void onDestroy() {
        removeAdViews(true);
        clearImageViews();
        clearImages();
        super.onDestroy();
    }

}
