/*
 * Holds one ProgressBar for the lifetime of the helper. show() attaches it to the Activity's
 * content view when needed, raises it and makes it visible, and hide() only sets it to GONE.
 */
package com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.progressview;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * An indeterminate spinner centred over the activity's content. It is added to the content view
 * on the first show() and only shown or hidden after that.
 */
public class ProgressBarView {

    private final Context context;
    private final ProgressBar progressBar;

    public ProgressBarView(Context context) {
        this.context = context;
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
    }

    public void setColor(int color) {
        Drawable drawable = progressBar.getIndeterminateDrawable();
        if (drawable != null) {
            // SRC_IN keeps the spinner's shape and replaces its colour. A missing drawable is left
            // untouched.
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /** Shows the spinner. */
    public void show() {
        // The parent check adds the bar only once. With a context that is not an Activity the bar
        // is never attached, so showing it has no visible effect.
        if (progressBar.getParent() == null && context instanceof Activity) {
            ViewGroup content = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
            if (content != null) {
                content.addView(progressBar, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            }
        }
        // Views added to the content after the bar would otherwise draw over it.
        progressBar.bringToFront();
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // The bar stays attached, so the next show() reuses it.
        progressBar.setVisibility(View.GONE);
    }
}
