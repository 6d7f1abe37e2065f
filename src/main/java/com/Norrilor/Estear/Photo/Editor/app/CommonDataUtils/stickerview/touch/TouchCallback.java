/*
 * Implementations receive the touched view and the raw event, and ImageTouchListener consumes the
 * event whatever they do.
 */
package com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Receives every event that ImageTouchListener handles, after the view has been moved.
 */
public interface TouchCallback {
    void onTouch(View v, MotionEvent event);
}
