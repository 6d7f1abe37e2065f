/*
 * Shows a paged grid of twelve emoji stickers taken from five asset folders under emoji/, with one
 * tab per folder, and opens the editor for the sticker that is tapped. Five mode flags record the
 * active category: each tab method sets one flag, and resetStickers clears the name list and
 * counters before changePage rebuilds them. changePage fills stickerNames from cached asset
 * listings, reading all five listings on a background task while that cache is empty. showPage
 * then hands the twelve names of currentPage to the image loader. Next and previous move one page
 * within a category and, past either end, move to the neighbouring category in a fixed cycle,
 * landing on its first or last page.
 */
package com.Norrilor.Estear.Photo.Editor.app.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.dialog.MessageHelper;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.utils.ImageUtils;
import com.Norrilor.Estear.Photo.Editor.app.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Relies on AdBaseActivity for showInterstitial, rotateAd, toggleProgressBarView, initAdView,
 * maybeShowInterstitial, removeAdViews and getContext. Tab taps, and arrow taps once a list is
 * loaded, call the interstitial and ad methods around their own work.
 */
public class StickerActivity extends AdBaseActivity {

    /**
     * Shared loader instance set by initImageLoader. clearImageViews and showPage call it without
     * a null check, and the retry inside each failure callback uses it outside any try block.
     */
    ImageLoader imageLoader;

    private FrameLayout placesTab;
    private FrameLayout objectsTab;
    private FrameLayout natureTab;
    private FrameLayout symbolsTab;
    private FrameLayout smileyTab;
    private ImageView placesTabIcon;
    private ImageView objectsTabIcon;
    private ImageView natureTabIcon;
    private ImageView symbolsTabIcon;
    private ImageView smileyTabIcon;
    private ImageView nextButtonIcon;
    private ImageView previousButtonIcon;
    private FrameLayout nextButtonFrame;
    private FrameLayout previousButtonFrame;
    /**
     * The twelve slots are filled in order from stickerNames: slot k shows index currentPage *
     * pageSize + k - 1. progressBar01 to progressBar12 pair with the slots one to one through the
     * setProgressBarNNVisible methods.
     */
    private ImageView stickerImage01;
    private ImageView stickerImage02;
    private ImageView stickerImage03;
    private ImageView stickerImage04;
    private ImageView stickerImage05;
    private ImageView stickerImage06;
    private ImageView stickerImage07;
    private ImageView stickerImage08;
    private ImageView stickerImage09;
    private ImageView stickerImage10;
    private ImageView stickerImage11;
    private ImageView stickerImage12;
    private ProgressBar progressBar01;
    private ProgressBar progressBar02;
    private ProgressBar progressBar03;
    private ProgressBar progressBar04;
    private ProgressBar progressBar05;
    private ProgressBar progressBar06;
    private ProgressBar progressBar07;
    private ProgressBar progressBar08;
    private ProgressBar progressBar09;
    private ProgressBar progressBar10;
    private ProgressBar progressBar11;
    private ProgressBar progressBar12;




    /**
     * Tag passed to every Logger.log call in this class.
     */
    private String className = getClass().getSimpleName();
    private MessageHelper stickerStore = new MessageHelper();


    /**
     * Shared by all twelve slots; the view that was tapped carries the file name to open.
     */
    View.OnClickListener stickerClickListener = new View.OnClickListener() {
        public void onClick(View paramView) {
            // showPage sets the tag to the sticker's file name and clearImageViews sets it back to
            // null, so an empty slot, or a slot whose page is being replaced, falls through to the
            // log line instead of opening the editor.
            String str = (String) paramView.getTag();
            if (str != null) {
                openStickerEditor(str);
                return;
            }
            Logger.log(className, "No photo");
        }
    };
    /**
     * Shared by the five tab frames; the view's identity picks the category.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        public void onClick(View paramView) {





            // The interstitial call comes before the tab switch for any view, including one that
            // matches no tab.
            showInterstitial();
            if (paramView == smileyTab) {

                // -2 matches none of changePage's page steps, so currentPage stays at the 0 that
                // resetStickers set and the category opens on its first page.
                selectSmileyTab(-2);
                return;

            } else if (paramView == natureTab) {


                selectNatureTab(-2);
                return;



            } else if (paramView == objectsTab) {


                selectObjectsTab(-2);
                return;




            } else if (paramView == placesTab) {

                selectPlacesTab(-2);
                return;



            } else if (paramView == symbolsTab) {


                selectSymbolsTab(-2);
                return;






            }
        }
    };

    /**
     * The page bounds use integer division. With 30 files, the last page is 29 / 12 = 2, so the
     * pages are 0, 1 and 2, and page 2 holds 6 stickers; 24 files make pages 0 and 1 only.
     */
    View.OnClickListener pageClickListener = new View.OnClickListener() {
        // Both arrow frames share this listener; the view's identity chooses the direction.
        public void onClick(View paramView) {
            // A zero totalCount means no list is loaded yet, so neither arrow can page; the tail
            // of the method reloads the current category from page 0 instead.
            if (totalCount != 0) {
                Logger.log(className, "page number:" + totalCount / pageSize);
                if (paramView == nextButtonFrame) {
                    // On the last page, next leaves the category instead of paging.
                    // goToNextCategory opens the following tab on its first page.
                    if (currentPage == (totalCount - 1) / pageSize) {


                        enableNextButton();
                        goToNextCategory();
                        showInterstitial();
                        rotateAd();
                        return;
                    }

                    // Both arrows are whitened before the step, because after moving one page
                    // inward neither end can be blocked any more.
                    enablePreviousButton();
                    enableNextButton();

                    // changePage(1) adds one to currentPage after clearing the grid; the
                    // interstitial and ad rotation run only after the new page has been requested.
                    changePage(1);
                    showInterstitial();
                    rotateAd();
                    return;
                }
                if (paramView == previousButtonFrame) {
                    // On page 0, previous moves to the preceding tab, and the -3 that
                    // goToPreviousCategory passes makes showPage open that tab on its last page.
                    if (currentPage == 0) {
                        goToPreviousCategory();
                        showInterstitial();
                        rotateAd();
                        return;
                    }

                    enableNextButton();
                    enablePreviousButton();

                    // changePage(-1) subtracts one; this is reached only above page 0, so the
                    // index stays non-negative.
                    changePage(-1);
                    showInterstitial();
                    rotateAd();
                }
                return;
            }
            Logger.log(className, "total page is " + totalCount);
            // changePage(0) sets currentPage to 0 and, with stickerNames empty, goes through the
            // listing branch, which may start the background load.
            changePage(0);
        }
    };
    /**
     * Matches the twelve slots; showPage reads at most pageSize names, starting at currentPage *
     * pageSize.
     */
    private int pageSize = 12;
    /**
     * Zero-based page index. changePage moves it by one, resetStickers sets it to 0, and showPage
     * sets it to the last page for -3. The arrows only step it while it lies between 0 and
     * (totalCount - 1) / pageSize.
     */
    private int currentPage = 0;
    /**
     * Size of stickerNames after the last fill. A value of 0 means the current category has not
     * been listed yet, which sends changePage into its listing branch.
     */
    private int totalCount = 0;
    /**
     * Asset file names of the active category, as AssetManager.list returns them. showPage and
     * openStickerEditor join each name with assetFolder to build its URI.
     */
    private ArrayList<String> stickerNames = new ArrayList();

    //Folder Paths
    private String assetFolder = "emoji/smiley";


    /**
     * Exactly one flag is true after initViews or any select method. changePage, updateTabIcons
     * and both cycle methods read them in if-else chains, so if two were ever true, the first flag
     * in each chain would win.
     */
    private boolean smileyMode = false;
    private boolean placesMode = false;
    private boolean objectsMode = false;
    private boolean symbolsMode = false;
    private boolean natureMode = false;


    /**
     * Cached listings of the five emoji folders, all filled together by loadEmojiFileLists. An
     * empty array tells changePage that the cache has not been read.
     */
    private String[] smileyFiles = {};
    private String[] symbolsFiles = {};
    private String[] placesFiles = {};
    private String[] objectsFiles = {};
    private String[] natureFiles = {};



    /**
     * Binds the five tabs, two arrows, twelve slots and twelve bars. It must run after
     * setContentView, and the fields it sets are the ones clearImageViews, showPage,
     * applyThemeColors and the progress-bar setters use without checking.
     */
    private void initViews() {

        smileyTabIcon = (ImageView) findViewById(R.id.img_smiley_emoji);
        smileyTab = ((FrameLayout) findViewById(R.id.frm_smiley_emoji));
        smileyTab.setOnClickListener(tabClickListener);

        natureTabIcon = (ImageView) findViewById(R.id.img_nature_emoji);
        natureTab = ((FrameLayout) findViewById(R.id.frm_nature_emoji));
        natureTab.setOnClickListener(tabClickListener);

        objectsTabIcon = (ImageView) findViewById(R.id.img_objects_emoji);
        objectsTab = ((FrameLayout) findViewById(R.id.frm_objects_emoji));
        objectsTab.setOnClickListener(tabClickListener);



        placesTabIcon = (ImageView) findViewById(R.id.img_places_emoji);
        placesTab = ((FrameLayout) findViewById(R.id.frm_places_emoji));
        placesTab.setOnClickListener(tabClickListener);

        symbolsTabIcon = (ImageView) findViewById(R.id.img_symbols_emoji);
        symbolsTab = ((FrameLayout) findViewById(R.id.frm_symbols_emoji));
        symbolsTab.setOnClickListener(tabClickListener);




        nextButtonIcon = ((ImageView) findViewById(R.id.img_next));

        nextButtonFrame = ((FrameLayout) findViewById(R.id.frm_next));
        nextButtonFrame.setOnClickListener(pageClickListener);

        previousButtonIcon = (ImageView) findViewById(R.id.img_previous);

        previousButtonFrame = ((FrameLayout) findViewById(R.id.frm_previous));
        previousButtonFrame.setOnClickListener(pageClickListener);

        stickerImage01 = (ImageView) findViewById(R.id.image01);
        stickerImage01.setOnClickListener(stickerClickListener);

        stickerImage02 = (ImageView) findViewById(R.id.image02);
        stickerImage02.setOnClickListener(stickerClickListener);

        stickerImage03 = (ImageView) findViewById(R.id.image03);
        stickerImage03.setOnClickListener(stickerClickListener);

        stickerImage04 = (ImageView) findViewById(R.id.image04);
        stickerImage04.setOnClickListener(stickerClickListener);

        stickerImage05 = (ImageView) findViewById(R.id.image05);
        stickerImage05.setOnClickListener(stickerClickListener);

        stickerImage06 = (ImageView) findViewById(R.id.image06);
        stickerImage06.setOnClickListener(stickerClickListener);

        stickerImage07 = (ImageView) findViewById(R.id.image07);
        stickerImage07.setOnClickListener(stickerClickListener);

        stickerImage08 = (ImageView) findViewById(R.id.image08);
        stickerImage08.setOnClickListener(stickerClickListener);
        stickerImage09 = (ImageView) findViewById(R.id.image09);
        stickerImage09.setOnClickListener(stickerClickListener);
        stickerImage10 = (ImageView) findViewById(R.id.image10);
        stickerImage10.setOnClickListener(stickerClickListener);
        stickerImage11 = (ImageView) findViewById(R.id.image11);
        stickerImage11.setOnClickListener(stickerClickListener);
        stickerImage12 = (ImageView) findViewById(R.id.image12);
        stickerImage12.setOnClickListener(stickerClickListener);
        progressBar01 = (ProgressBar) findViewById(R.id.progressBar01);
        // Bars start hidden; each one appears only from its slot's onLoadingStarted callback.
        progressBar01.setVisibility(View.GONE);

        progressBar02 = (ProgressBar) findViewById(R.id.progressBar02);
        progressBar02.setVisibility(View.GONE);

        progressBar03 = (ProgressBar) findViewById(R.id.progressBar03);
        progressBar03.setVisibility(View.GONE);

        progressBar04 = (ProgressBar) findViewById(R.id.progressBar04);
        progressBar04.setVisibility(View.GONE);

        progressBar05 = (ProgressBar) findViewById(R.id.progressBar05);
        progressBar05.setVisibility(View.GONE);

        progressBar06 = (ProgressBar) findViewById(R.id.progressBar06);
        progressBar06.setVisibility(View.GONE);

        progressBar07 = (ProgressBar) findViewById(R.id.progressBar07);
        progressBar07.setVisibility(View.GONE);

        progressBar08 = (ProgressBar) findViewById(R.id.progressBar08);
        progressBar08.setVisibility(View.GONE);

        progressBar09 = (ProgressBar) findViewById(R.id.progressBar09);
        progressBar09.setVisibility(View.GONE);

        progressBar10 = (ProgressBar) findViewById(R.id.progressBar10);
        progressBar10.setVisibility(View.GONE);

        progressBar11 = (ProgressBar) findViewById(R.id.progressBar11);
        progressBar11.setVisibility(View.GONE);

        progressBar12 = (ProgressBar) findViewById(R.id.progressBar12);
        progressBar12.setVisibility(View.GONE);

        // applyThemeColors needs both arrow icons and all twelve bars, so it runs only after every
        // findViewById above.
        applyThemeColors();


        // The screen opens on the places category, though the smiley tab is bound first.
        smileyMode = false;
        placesMode = true;
        objectsMode = false;
        symbolsMode = false;
        natureMode = false;


        // -2 leaves currentPage at 0, so page 0 opens. With the file arrays still empty, this
        // first call starts the background listing.
        resetStickers(-2);
    }

    /**
     * Whitens an arrow whenever the page sits at that end of the category. Both tests can hold at
     * once: with 8 files, (8 - 1) / 12 = 0 equals page 0. Integer division truncates toward zero,
     * so a totalCount of 0 also gives (0 - 1) / 12 = 0.
     */
    private void updateNavButtons() {
        if (currentPage == (totalCount - 1) / pageSize) {
            enableNextButton();
        }
        if (currentPage == 0) {
            enablePreviousButton();
        }
    }

    /**
     * Multiplying by #4D4D4D darkens the arrow icon. goToNextCategory calls this only when no mode
     * flag is set.
     */
    private void dimNextButton() {
        int i = Color.parseColor("#4D4D4D");
        nextButtonIcon.setColorFilter(i, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * A white MULTIPLY filter leaves the icon's colours as drawn, which undoes an earlier dim.
     */
    private void enableNextButton() {
        int i = Color.parseColor("#FFFFFF");
        nextButtonIcon.setColorFilter(i, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Same darkening as dimNextButton, applied to the previous arrow; goToPreviousCategory uses it
     * only when no flag is set.
     */
    private void dimPreviousButton() {
        int i = Color.parseColor("#4D4D4D");
        previousButtonIcon.setColorFilter(i, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * White multiply again, restoring the previous arrow's drawn colours.
     */
    private void enablePreviousButton() {
        int i = Color.parseColor("#FFFFFF");
        previousButtonIcon.setColorFilter(i, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Puts all twelve slots into the empty state: a transparent image, no tag, and a hidden bar.
     * It also cancels each slot's imageLoader task before the next page's requests are made. Views
     * are null-checked, but imageLoader is not. Any exception is logged, and the slots after the
     * failing one are left as they were.
     */
    private void clearImageViews() {
        try {
            // The old bitmap is dropped and the transparent drawable takes its place, so the slot
            // shows nothing until showPage's request for the new page lands.
            if (stickerImage01 != null) {
                stickerImage01.invalidate();
                stickerImage01.setImageBitmap(null);
                stickerImage01.setImageResource(R.drawable.transperent_full);
                // A null tag makes a tap on this slot log "No photo" instead of opening the
                // editor.
                stickerImage01.setTag(null);
                // Cancelling the slot's pending request keeps an image from the old page from
                // landing in the slot after the new page has been asked for.
                imageLoader.cancelDisplayTask(stickerImage01);
            }

            if (stickerImage02 != null) {
                stickerImage02.invalidate();
                stickerImage02.setImageBitmap(null);
                stickerImage02.setImageResource(R.drawable.transperent_full);
                stickerImage02.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage02);
            }
            if (stickerImage03 != null) {
                stickerImage03.invalidate();
                stickerImage03.setImageBitmap(null);
                stickerImage03.setImageResource(R.drawable.transperent_full);
                stickerImage03.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage03);
            }
            if (stickerImage04 != null) {
                stickerImage04.invalidate();
                stickerImage04.setImageBitmap(null);
                stickerImage04.setImageResource(R.drawable.transperent_full);
                stickerImage04.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage04);
            }
            if (stickerImage05 != null) {
                stickerImage05.invalidate();
                stickerImage05.setImageBitmap(null);
                stickerImage05.setImageResource(R.drawable.transperent_full);
                stickerImage05.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage05);
            }
            if (stickerImage06 != null) {
                stickerImage06.invalidate();
                stickerImage06.setImageBitmap(null);
                stickerImage06.setImageResource(R.drawable.transperent_full);
                stickerImage06.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage06);
            }
            if (stickerImage07 != null) {
                stickerImage07.invalidate();
                stickerImage07.setImageBitmap(null);
                stickerImage07.setImageResource(R.drawable.transperent_full);
                stickerImage07.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage07);
            }
            if (stickerImage08 != null) {
                stickerImage08.invalidate();
                stickerImage08.setImageBitmap(null);
                stickerImage08.setImageResource(R.drawable.transperent_full);
                stickerImage08.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage08);
            }
            if (stickerImage09 != null) {
                stickerImage09.invalidate();
                stickerImage09.setImageBitmap(null);
                stickerImage09.setImageResource(R.drawable.transperent_full);
                stickerImage09.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage09);
            }
            if (stickerImage10 != null) {
                stickerImage10.invalidate();
                stickerImage10.setImageBitmap(null);
                stickerImage10.setImageResource(R.drawable.transperent_full);
                stickerImage10.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage10);
            }
            if (stickerImage11 != null) {
                stickerImage11.invalidate();
                stickerImage11.setImageBitmap(null);
                stickerImage11.setImageResource(R.drawable.transperent_full);
                stickerImage11.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage11);
            }
            if (stickerImage12 != null) {
                stickerImage12.invalidate();
                stickerImage12.setImageBitmap(null);
                stickerImage12.setImageResource(R.drawable.transperent_full);
                stickerImage12.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage12);
            }

            // The setProgressBarNNVisible methods do not check for null themselves, so each call
            // is guarded here.
            if (progressBar01 != null) {
                setProgressBar01Visible(false);
            }

            if (progressBar02 != null) {
                setProgressBar02Visible(false);
            }
            if (progressBar03 != null) {
                setProgressBar03Visible(false);
            }
            if (progressBar04 != null) {
                setProgressBar04Visible(false);
            }
            if (progressBar05 != null) {
                setProgressBar05Visible(false);
            }
            if (progressBar06 != null) {
                setProgressBar06Visible(false);
            }
            if (progressBar07 != null) {
                setProgressBar07Visible(false);
            }
            if (progressBar08 != null) {
                setProgressBar08Visible(false);
            }
            if (progressBar09 != null) {
                setProgressBar09Visible(false);
            }
            if (progressBar10 != null) {
                setProgressBar10Visible(false);
            }
            if (progressBar11 != null) {
                setProgressBar11Visible(false);
            }
            if (progressBar12 != null) {
                setProgressBar12Visible(false);
            }


            return;
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Builds the asset URI from the current assetFolder and the tapped file name, passes it to
     * StikerEdit as the "sticker_path" extra, and finishes this activity. If building the URI or
     * starting the activity throws, the exception is logged, finish is skipped and the grid stays
     * on screen.
     */
    private void openStickerEditor(String paramString) {
        try {
            Intent i = new Intent(getApplicationContext(), StikerEdit.class);
            i.putExtra("sticker_path", ImageUtils.getAssetUri(getContext(), assetFolder, paramString));
            startActivity(i);
            finish();
            return;
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Each select method sets only its own flag and then hands paramInt to resetStickers: -2 opens
     * the category's first page and -3 its last.
     */
    private void selectSmileyTab(int paramInt) {
        smileyMode = true;
        placesMode = false;
        objectsMode = false;
        symbolsMode = false;
        natureMode = false;


        resetStickers(paramInt);
    }

    private void selectNatureTab(int paramInt) {
        smileyMode = false;
        placesMode = false;
        objectsMode = false;
        symbolsMode = false;
        natureMode = true;


        resetStickers(paramInt);
    }

    private void selectObjectsTab(int paramInt) {
        smileyMode = false;
        placesMode = false;
        objectsMode = true;
        symbolsMode = false;
        natureMode = false;


        resetStickers(paramInt);
    }


    /**
     * Sets the same flags that initViews sets before its own resetStickers call.
     */
    private void selectPlacesTab(int paramInt) {
        smileyMode = false;
        placesMode = true;
        objectsMode = false;
        symbolsMode = false;
        natureMode = false;


        resetStickers(paramInt);
    }

    private void selectSymbolsTab(int paramInt) {
        smileyMode = false;
        placesMode = false;
        objectsMode = false;
        symbolsMode = true;
        natureMode = false;


        resetStickers(paramInt);
    }

    /**
     * Clearing stickerNames and zeroing totalCount forces changePage into its listing branch,
     * since a size of 0 is below the page end of 12 and totalCount is 0. Both arrows are whitened
     * and the tab tint follows the new mode before the page is requested.
     */
    private void resetStickers(int paramInt) {
        currentPage = 0;
        totalCount = 0;
        stickerNames.clear();
        enablePreviousButton();
        enableNextButton();
        updateTabIcons();
        changePage(paramInt);
    }

    /**
     * Reads all five folder listings on a background thread while the base activity's progress
     * view is shown. It then calls changePage again with the same paramInt, so a -3 from
     * goToPreviousCategory still lands on the last page.
     */
    private void loadEmojiFileLists(final int paramInt) {
        new AsyncTask() {
            protected Void loadFileLists(Void... paramArrayOfVoid) {
                try {
                    // If any list call throws, the arrays after it keep their earlier values,
                    // while those before it have already been replaced. An array left empty makes
                    // the next changePage for that category start another listing.
                    smileyFiles = getAssets().list("emoji/smiley");
                    symbolsFiles = getAssets().list("emoji/symbols");
                    placesFiles = getAssets().list("emoji/places");
                    objectsFiles = getAssets().list("emoji/objects");
                    natureFiles = getAssets().list("emoji/nature");


                    return null;
                } catch (IOException e) {
                    Logger.logException(e);
                }
                return null;
            }

            // super.onPostExecute is AsyncTask's default, which does nothing. The repeated
            // changePage now finds filled arrays and copies the active one into stickerNames.
            protected void handleLoadResult(Void void_) {
                super.onPostExecute(void_);
                toggleProgressBarView(false);
                changePage(paramInt);
            }

            // With the raw AsyncTask type, doInBackground and onPostExecute take Object. These two
            // overrides cast their arguments and forward them to the typed methods above.
            @Override
            protected Object doInBackground(Object[] objects) {
                return loadFileLists((Void[]) objects);
            }

            @Override
            protected void onPostExecute(Object o) {
                handleLoadResult((Void) o);

            }

            // Runs on the main thread before the background work starts, so the progress view is
            // visible for the whole listing.
            protected void onPreExecute() {
                super.onPreExecute();
                toggleProgressBarView(true);
            }
        }.execute(new Void[0]);
    }


    /**
     * Fills the slots with the names for currentPage and does nothing for an empty list. Each slot
     * whose index is below stickerNames.size() gets its tag and a load request, and a short last
     * page leaves its remaining slots in the empty state clearImageViews set. For example, 30
     * files on page 2 give i = 24, so slots 1 to 6 show indices 24 to 29 and slots 7 to 12 stay
     * empty.
     */
    private void showPage(int paramInt) {
        if (stickerNames.size() > 0) {

            // -3 jumps to the last page of the category
            if (paramInt == -3) {
                // -3 is passed down from goToPreviousCategory, so entering a category backwards
                // lands on its last page. With 30 files that is page 29 / 12 = 2, and with 24
                // files page 23 / 12 = 1.
                currentPage = (totalCount - 1) / pageSize;
                Logger.log(className, "page number:" + currentPage);
            }


            // i is final so that the listener callbacks below can read it later. Slot k reads
            // index i + k - 1.
            final int i = currentPage * pageSize;
            // Runs after the -3 adjustment, so it tests the page that will actually be shown.
            updateNavButtons();


            if (stickerNames.size() > i) {
                // The tag is set before the load starts, so a tap opens the editor even while the
                // image is still loading.
                stickerImage01.setTag(stickerNames.get(i));

                // onLoadingStarted shows this slot's bar. The other callbacks hide
                // it.
                imageLoader.displayImage(ImageUtils.getAssetUri(getContext(), assetFolder, (String) stickerNames.get(i)), stickerImage01, new ImageLoadingListener() {
                    public void onLoadingStarted(String param1String, View param1View) {
                        setProgressBar01Visible(true);
                    }

                    public void onLoadingComplete(String param1String, View param1View, Bitmap param1Bitmap) {
                        setProgressBar01Visible(false);
                    }

                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgressBar01Visible(false);
                        // On failure the bar is hidden and the same URI is requested once more
                        // without a listener, so the second attempt shows no bar and is not
                        // retried if it also fails. The name is read from stickerNames again when
                        // the callback runs.
                        imageLoader.displayImage(ImageUtils.getAssetUri(getContext(), assetFolder, (String) stickerNames.get(i)), stickerImage01);
                    }

                    public void onLoadingCancelled(String param1String, View param1View) {
                        setProgressBar01Visible(false);

                    }
                });
            }


            // Slots 2 to 12 repeat slot 1's pattern with offsets 1 to 11, each using its own
            // progress bar.
            if (stickerNames.size() > i + 1) {
                stickerImage02.setTag(stickerNames.get(i + 1));


                imageLoader.displayImage(ImageUtils.getAssetUri(getContext(), assetFolder, (String) stickerNames.get(i + 1)), stickerImage02, new ImageLoadingListener() {
                    public void onLoadingStarted(String param1String, View param1View) {
                        setProgressBar02Visible(true);
                    }

                    public void onLoadingComplete(String param1String, View param1View, Bitmap param1Bitmap) {
                        setProgressBar02Visible(false);
                    }

                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgressBar02Visible(false);
                        imageLoader.displayImage(ImageUtils.getAssetUri(getContext(), assetFolder, (String) stickerNames.get(i + 1)), stickerImage02);
                    }

                    public void onLoadingCancelled(String param1String, View param1View) {
                        setProgressBar02Visible(false);

                    }
                });
            }

            if (stickerNames.size() > i + 2) {
                stickerImage03.setTag(stickerNames.get(i + 2));


                imageLoader.displayImage(ImageUtils.getAssetUri(getContext(), assetFolder, (String) stickerNames.get(i + 2)), stickerImage03, new ImageLoadingListener() {

                    public void onLoadingStarted(String param1String, View param1View) {
                        setProgressBar03Visible(true);
                    }

                    public void onLoadingComplete(String param1String, View param1View, Bitmap param1Bitmap) {
                        setProgressBar03Visible(false);
                    }

                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgressBar03Visible(false);
                        imageLoader.displayImage(ImageUtils.getAssetUri(getContext(), assetFolder, (String) stickerNames.get(i + 2)), stickerImage03);
                    }

                    public void onLoadingCancelled(String param1String, View param1View) {
                        setProgressBar03Visible(false);

                    }
                });
            }
            if (stickerNames.size() > i + 3) {
                stickerImage04.setTag(stickerNames.get(i + 3));


                imageLoader.displayImage(ImageUtils.getAssetUri(getContext(), assetFolder, (String) stickerNames.get(i + 3)), stickerImage04, new ImageLoadingListener() {

                    public void onLoadingStarted(String param1String, View param1View) {
                        setProgressBar04Visible(true);

                    }

                    public void onLoadingComplete(String param1String, View param1View, Bitmap param1Bitmap) {
                        setProgressBar04Visible(false);

                    }

                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgressBar04Visible(false);
                        imageLoader.displayImage(ImageUtils.getAssetUri(getContext(), assetFolder, (String) stickerNames.get(i + 3)), stickerImage04);
                    }

                    public void onLoadingCancelled(String param1String, View param1View) {
                        setProgressBar04Visible(false);


                    }
                });
            }
            if (stickerNames.size() > i + 4) {
                stickerImage05.setTag(stickerNames.get(i + 4));


                imageLoader.displayImage(ImageUtils.getAssetUri(getContext(), assetFolder, (String) stickerNames.get(i + 4)), stickerImage05, new ImageLoadingListener() {

                    public void onLoadingStarted(String param1String, View param1View) {
                        setProgressBar05Visible(true);

                    }

                    public void onLoadingComplete(String param1String, View param1View, Bitmap param1Bitmap) {
                        setProgressBar05Visible(false);

                    }

                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgressBar05Visible(false);
                        imageLoader.displayImage(ImageUtils.getAssetUri(getContext(), assetFolder, (String) stickerNames.get(i + 4)), stickerImage05);
                    }

                    public void onLoadingCancelled(String param1String, View param1View) {
                        setProgressBar05Visible(false);


                    }
                });
            }
            if (stickerNames.size() > i + 5) {
                stickerImage06.setTag(stickerNames.get(i + 5));


                imageLoader.displayImage(ImageUtils.getAssetUri(getContext(), assetFolder, (String) stickerNames.get(i + 5)), stickerImage06, new ImageLoadingListener() {

                    public void onLoadingStarted(String param1String, View param1View) {
                        setProgressBar06Visible(true);

                    }

                    public void onLoadingComplete(String param1String, View param1View, Bitmap param1Bitmap) {
                        setProgressBar06Visible(false);

                    }

                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgressBar06Visible(false);
                        imageLoader.displayImage(ImageUtils.getAssetUri(getContext(), assetFolder, (String) stickerNames.get(i + 5)), stickerImage06);
                    }

                    public void onLoadingCancelled(String param1String, View param1View) {
                        setProgressBar06Visible(false);


                    }
                });
            }

            if (stickerNames.size() > i + 6) {
                stickerImage07.setTag(stickerNames.get(i + 6));


                imageLoader.displayImage(ImageUtils.getAssetUri(getContext(), assetFolder, (String) stickerNames.get(i + 6)), stickerImage07, new ImageLoadingListener() {

                    public void onLoadingStarted(String param1String, View param1View) {
                        setProgressBar07Visible(true);

                    }

                    public void onLoadingComplete(String param1String, View param1View, Bitmap param1Bitmap) {
                        setProgressBar07Visible(false);

                    }

                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgressBar07Visible(false);
                        imageLoader.displayImage(ImageUtils.getAssetUri(getContext(), assetFolder, (String) stickerNames.get(i + 6)), stickerImage07);
                    }

                    public void onLoadingCancelled(String param1String, View param1View) {
                        setProgressBar07Visible(false);


                    }
                });
            }

            if (stickerNames.size() > i + 7) {
                stickerImage08.setTag(stickerNames.get(i + 7));


                imageLoader.displayImage(ImageUtils.getAssetUri(getContext(), assetFolder, (String) stickerNames.get(i + 7)), stickerImage08, new ImageLoadingListener() {

                    public void onLoadingStarted(String param1String, View param1View) {
                        setProgressBar08Visible(true);

                    }

                    public void onLoadingComplete(String param1String, View param1View, Bitmap param1Bitmap) {
                        setProgressBar08Visible(false);

                    }

                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgressBar08Visible(false);
                        imageLoader.displayImage(ImageUtils.getAssetUri(getContext(), assetFolder, (String) stickerNames.get(i + 7)), stickerImage08);
                    }

                    public void onLoadingCancelled(String param1String, View param1View) {
                        setProgressBar08Visible(false);


                    }
                });
            }

            if (stickerNames.size() > i + 8) {
                stickerImage09.setTag(stickerNames.get(i + 8));


                imageLoader.displayImage(ImageUtils.getAssetUri(getContext(), assetFolder, (String) stickerNames.get(i + 8)), stickerImage09, new ImageLoadingListener() {

                    public void onLoadingStarted(String param1String, View param1View) {
                        setProgressBar09Visible(true);

                    }

                    public void onLoadingComplete(String param1String, View param1View, Bitmap param1Bitmap) {
                        setProgressBar09Visible(false);

                    }

                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgressBar09Visible(false);
                        imageLoader.displayImage(ImageUtils.getAssetUri(getContext(), assetFolder, (String) stickerNames.get(i + 8)), stickerImage09);
                    }

                    public void onLoadingCancelled(String param1String, View param1View) {
                        setProgressBar09Visible(false);


                    }
                });
            }

            if (stickerNames.size() > i + 9) {
                stickerImage10.setTag(stickerNames.get(i + 9));


                imageLoader.displayImage(ImageUtils.getAssetUri(getContext(), assetFolder, (String) stickerNames.get(i + 9)), stickerImage10, new ImageLoadingListener() {

                    public void onLoadingStarted(String param1String, View param1View) {
                        setProgressBar10Visible(true);

                    }

                    public void onLoadingComplete(String param1String, View param1View, Bitmap param1Bitmap) {
                        setProgressBar10Visible(false);

                    }

                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgressBar10Visible(false);
                        imageLoader.displayImage(ImageUtils.getAssetUri(getContext(), assetFolder, (String) stickerNames.get(i + 9)), stickerImage10);
                    }

                    public void onLoadingCancelled(String param1String, View param1View) {
                        setProgressBar10Visible(false);


                    }
                });
            }

            if (stickerNames.size() > i + 10) {
                stickerImage11.setTag(stickerNames.get(i + 10));


                imageLoader.displayImage(ImageUtils.getAssetUri(getContext(), assetFolder, (String) stickerNames.get(i + 10)), stickerImage11, new ImageLoadingListener() {

                    public void onLoadingStarted(String param1String, View param1View) {
                        setProgressBar11Visible(true);

                    }

                    public void onLoadingComplete(String param1String, View param1View, Bitmap param1Bitmap) {
                        setProgressBar11Visible(false);

                    }

                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgressBar11Visible(false);
                        imageLoader.displayImage(ImageUtils.getAssetUri(getContext(), assetFolder, (String) stickerNames.get(i + 10)), stickerImage11);
                    }

                    public void onLoadingCancelled(String param1String, View param1View) {
                        setProgressBar11Visible(false);


                    }
                });
            }

            // Slot 12 takes index i + 11, the last of the page's twelve names.
            if (stickerNames.size() > i + 11) {
                stickerImage12.setTag(stickerNames.get(i + 11));


                imageLoader.displayImage(ImageUtils.getAssetUri(getContext(), assetFolder, (String) stickerNames.get(i + 11)), stickerImage12, new ImageLoadingListener() {

                    public void onLoadingStarted(String param1String, View param1View) {
                        setProgressBar12Visible(true);

                    }

                    public void onLoadingComplete(String param1String, View param1View, Bitmap param1Bitmap) {
                        setProgressBar12Visible(false);

                    }

                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgressBar12Visible(false);
                        imageLoader.displayImage(ImageUtils.getAssetUri(getContext(), assetFolder, (String) stickerNames.get(i + 11)), stickerImage12);
                    }

                    public void onLoadingCancelled(String param1String, View param1View) {
                        setProgressBar12Visible(false);


                    }
                });
            }
        }
    }

    /**
     * onCreate calls this before initViews, because the first clearImageViews, reached through
     * resetStickers, already uses imageLoader. If ImageLoader.getInstance() throws, the field stays
     * null and every later call through it throws inside a logged try block.
     */
    private void initImageLoader() {
        // Any exception from getInstance is logged here and imageLoader stays null.
        try {
            imageLoader = ImageLoader.getInstance();
            return;
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Clears the grid, applies the step in paramInt, and then shows the page, listing the category
     * first when needed. 1 and -1 move one page and 0 returns to page 0, while -2 and -3 keep
     * currentPage, which resetStickers has already set to 0.
     */
    public void changePage(int paramInt) {
        try {
            clearImageViews();

            if (paramInt == 1) {
                currentPage = (1 + currentPage);
            } else if (paramInt == -1) {
                currentPage = (currentPage - 1);
            } else if (paramInt == 0) {
                currentPage = 0;
            }
            // i is the index just past the page. With 30 names on page 1 it is 24; the list
            // already holds 30, so the page is shown straight away.
            int i = currentPage * pageSize + pageSize;

            // The list already reaches the end of this page, so nothing needs listing.
            if (stickerNames.size() >= i) {
                showPage(paramInt);
            } else if (totalCount == 0 || totalCount != stickerNames.size()) {
                if (smileyMode) {
                    // assetFolder is set here so that it matches the category whose names are
                    // about to be added, with a trailing slash before each file name.
                    assetFolder = "emoji/smiley/";

                    // An empty array means the cache has not been read. The listing then runs
                    // asynchronously, and this call continues with nothing added to stickerNames.
                    if ((smileyFiles != null) && (smileyFiles.length == 0)) {
                        loadEmojiFileLists(paramInt);
                    } else {
                        Collections.addAll(stickerNames, smileyFiles);
                    }
                } else if (placesMode) {
                    assetFolder = "emoji/places/";
                    if ((placesFiles != null) && (placesFiles.length == 0)) {
                        loadEmojiFileLists(paramInt);
                    } else {
                        Collections.addAll(stickerNames, placesFiles);
                    }
                } else if (objectsMode) {
                    assetFolder = "emoji/objects/";
                    if ((objectsFiles != null) && (objectsFiles.length == 0)) {
                        loadEmojiFileLists(paramInt);
                    } else {
                        Collections.addAll(stickerNames, objectsFiles);
                    }
                } else if (symbolsMode) {
                    assetFolder = "emoji/symbols/";
                    if ((symbolsFiles != null) && (symbolsFiles.length == 0)) {
                        loadEmojiFileLists(paramInt);
                    } else {
                        Collections.addAll(stickerNames, symbolsFiles);
                    }
                } else if (natureMode) {
                    assetFolder = "emoji/nature/";
                    if ((natureFiles != null) && (natureFiles.length == 0)) {
                        loadEmojiFileLists(paramInt);
                    } else {
                        Collections.addAll(stickerNames, natureFiles);
                    }
                }


                // totalCount is taken from the list after the copy. When the listing was deferred
                // it stays 0, so showPage waits for the repeated changePage from
                // loadEmojiFileLists.
                totalCount = stickerNames.size();
                if ((totalCount != 0) && (totalCount == stickerNames.size())) {
                    showPage(paramInt);
                }
            } else {
                // The list is complete but ends before the page does, as on a category's last
                // partial page.
                showPage(paramInt);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * GONE rather than INVISIBLE, so a hidden bar takes no layout space. progressBar01 must
     * already be bound by initViews.
     */
    public void setProgressBar01Visible(boolean paramBoolean) {
        if (paramBoolean) {
            progressBar01.setVisibility(View.VISIBLE);
        } else {
            progressBar01.setVisibility(View.GONE);
        }
    }

    public void setProgressBar02Visible(boolean paramBoolean) {
        if (paramBoolean) {
            progressBar02.setVisibility(View.VISIBLE);
        } else {
            progressBar02.setVisibility(View.GONE);
        }
    }

    public void setProgressBar03Visible(boolean paramBoolean) {
        if (paramBoolean) {
            progressBar03.setVisibility(View.VISIBLE);
        } else {
            progressBar03.setVisibility(View.GONE);
        }
    }

    public void setProgressBar04Visible(boolean paramBoolean) {
        if (paramBoolean) {
            progressBar04.setVisibility(View.VISIBLE);
        } else {
            progressBar04.setVisibility(View.GONE);
        }
    }

    /**
     * Whitens both arrows, then tints the spinning drawables of all twelve bars with the
     * APP_COLOR_THEME config value, which defaults to #424242. If Color.parseColor rejects the
     * value or a bar is null, the exception is logged and the remaining steps are left undone.
     */
    public void applyThemeColors() {
        try {
            int color = Color.parseColor("#FFFFFF");
            nextButtonIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            previousButtonIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

            color = Color.parseColor(AppUtils.getConfig(getContext(), "APP_COLOR_THEME", "#424242"));
            progressBar01.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            progressBar02.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            progressBar03.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            progressBar04.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            progressBar05.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            progressBar06.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            progressBar07.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            progressBar08.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            progressBar09.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            progressBar10.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            progressBar11.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            progressBar12.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

            return;
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    public void setProgressBar05Visible(boolean paramBoolean) {
        if (paramBoolean) {
            progressBar05.setVisibility(View.VISIBLE);
        } else {
            progressBar05.setVisibility(View.GONE);
        }
    }

    /**
     * Whitens all five tab icons, then tints only the active category's icon with the theme
     * colour, so one tab stands out. There is no try block here, so a config value that
     * Color.parseColor rejects throws to the caller.
     */
    public void updateTabIcons() {
        int color = Color.parseColor("#FFFFFF");
        smileyTabIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        symbolsTabIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        objectsTabIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        placesTabIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        natureTabIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);




       color = Color.parseColor(AppUtils.getConfig(getContext(), "APP_COLOR_THEME", "#424242"));

        if (smileyMode) {
            smileyTabIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        } else if (placesMode) {
            placesTabIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        } else if (objectsMode) {
            objectsTabIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        } else if (symbolsMode) {
            symbolsTabIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        } else if (natureMode) {
            natureTabIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }

    }

    public void setProgressBar06Visible(boolean paramBoolean) {
        if (paramBoolean) {
            progressBar06.setVisibility(View.VISIBLE);
        } else {
            progressBar06.setVisibility(View.GONE);
        }
    }

    /**
     * Steps forward through the cycle places, objects, symbols, nature, smiley and back to places,
     * opening each category on its first page (-2). Only when no flag is set does it dim the next
     * arrow instead.
     */
    public void goToNextCategory() {
        if (placesMode) {

            Logger.log(className, "places_emojis_loaded:");
            selectObjectsTab(-2);
        } else if (objectsMode) {
            Logger.log(className, "objects_emojis_loaded:");
            selectSymbolsTab(-2);
        } else if (symbolsMode) {
            Logger.log(className, "symbols_emojis_loaded:");
            selectNatureTab(-2);
        } else if (natureMode) {
            Logger.log(className, "nature_emojis_loaded:");
            selectSmileyTab(-2);
        } else if (smileyMode) {
            Logger.log(className, "smiley_emojis_loaded:");
            selectPlacesTab(-2);
        } else {

            dimNextButton();
        }
    }

    public void setProgressBar07Visible(boolean paramBoolean) {
        if (paramBoolean) {
            progressBar07.setVisibility(View.VISIBLE);
        } else {
            progressBar07.setVisibility(View.GONE);
        }
    }

    public void setProgressBar08Visible(boolean paramBoolean) {
        if (paramBoolean) {
            progressBar08.setVisibility(View.VISIBLE);
        } else {
            progressBar08.setVisibility(View.GONE);
        }
    }

    public void setProgressBar09Visible(boolean paramBoolean) {
        if (paramBoolean) {
            progressBar09.setVisibility(View.VISIBLE);
        } else {
            progressBar09.setVisibility(View.GONE);
        }
    }

    public void setProgressBar10Visible(boolean paramBoolean) {
        if (paramBoolean) {
            progressBar10.setVisibility(View.VISIBLE);
        } else {
            progressBar10.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the base activity's progress view whenever any result arrives.
     */
    protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent) {
        super.onActivityResult(paramInt1, paramInt2, paramIntent);
        toggleProgressBarView(false);
    }

    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.activity_sticker);
        initImageLoader();
        initViews();


        // The ad layout and the interstitial are set up only when AppUtils.isAdEnabled allows
        // them. Paging and tab taps still call the base-class ad methods in either case.
        if (AppUtils.isAdEnabled(getContext())) {
            initAdView(R.id.adLayout);
            maybeShowInterstitial();
        }
    }

    /**
     * Ad views are removed first. clearImageViews then cancels pending loads and empties each slot
     * before releaseBitmaps drops the drawables, and super.onDestroy runs last.
     */
    public void onDestroy() {
        removeAdViews(true);
        clearImageViews();
        releaseBitmaps();
        super.onDestroy();
    }

    public void setProgressBar11Visible(boolean paramBoolean) {
        if (paramBoolean) {
            progressBar11.setVisibility(View.VISIBLE);
        } else {
            progressBar11.setVisibility(View.GONE);
        }
    }

    public void setProgressBar12Visible(boolean paramBoolean) {
        if (paramBoolean) {
            progressBar12.setVisibility(View.VISIBLE);
        } else {
            progressBar12.setVisibility(View.GONE);
        }
    }

    /**
     * Walks the reverse of goToNextCategory's cycle: places to smiley, smiley to nature, nature to
     * symbols, symbols to objects and objects to places. Passing -3 opens the target on its last
     * page, so going back from page 0 continues from the end of the previous category; entering a
     * 30-file category this way lands on page 2.
     */
    public void goToPreviousCategory() {

        if (placesMode) {
            Logger.log(className, "places_emojis_loaded:");
            selectSmileyTab(-3);
        } else if (objectsMode) {
            Logger.log(className, "objects_emojis_loaded:");
            selectPlacesTab(-3);

        } else if (symbolsMode) {
            Logger.log(className, "symbols_emojis_loaded:");
            selectObjectsTab(-3);


        } else if (natureMode) {
            Logger.log(className, "nature_emojis_loaded:");
            selectSymbolsTab(-3);

        } else if (smileyMode) {
            Logger.log(className, "smiley_emojis_loaded:");
            selectNatureTab(-3);
        } else {

            dimPreviousButton();
        }

    }

    /**
     * Clears every slot's image in three passes: null bitmap, resource 0, then null drawable. Each
     * pass has its own try block, so a throw skips only the slots after it in that pass, and the
     * next pass still runs.
     */
    public void releaseBitmaps() {
        try {
            stickerImage01.setImageBitmap(null);
            stickerImage02.setImageBitmap(null);
            stickerImage03.setImageBitmap(null);
            stickerImage04.setImageBitmap(null);
            stickerImage05.setImageBitmap(null);
            stickerImage06.setImageBitmap(null);
            stickerImage07.setImageBitmap(null);
            stickerImage08.setImageBitmap(null);
            stickerImage09.setImageBitmap(null);
            stickerImage10.setImageBitmap(null);
            stickerImage11.setImageBitmap(null);
            stickerImage12.setImageBitmap(null);


        } catch (Exception localException1) {
            Logger.logException(localException1);
        }
        try {
            stickerImage01.setImageResource(0);
            stickerImage02.setImageResource(0);
            stickerImage03.setImageResource(0);
            stickerImage04.setImageResource(0);
            stickerImage05.setImageResource(0);
            stickerImage06.setImageResource(0);
            stickerImage07.setImageResource(0);
            stickerImage08.setImageResource(0);
            stickerImage09.setImageResource(0);
            stickerImage10.setImageResource(0);
            stickerImage11.setImageResource(0);
            stickerImage12.setImageResource(0);

        } catch (Exception localException2) {
            Logger.logException(localException2);
        }
        try {
            stickerImage01.setImageDrawable(null);
            stickerImage02.setImageDrawable(null);
            stickerImage03.setImageDrawable(null);
            stickerImage04.setImageDrawable(null);
            stickerImage05.setImageDrawable(null);
            stickerImage06.setImageDrawable(null);
            stickerImage07.setImageDrawable(null);
            stickerImage08.setImageDrawable(null);
            stickerImage09.setImageDrawable(null);
            stickerImage10.setImageDrawable(null);
            stickerImage11.setImageDrawable(null);
            stickerImage12.setImageDrawable(null);

            return;

        } catch (Exception localException3) {
            Logger.logException(localException3);
        }

    }
}
