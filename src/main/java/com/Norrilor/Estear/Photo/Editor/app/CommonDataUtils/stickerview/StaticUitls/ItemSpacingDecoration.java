/*
 * Gives every RecyclerView item the same inset on all four sides, so neighbouring items end up
 * twice the space apart while the outer edges get it once.
 */
package com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The same spacing, in pixels, on every side of each item.
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public ItemSpacingDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Independent of position: space 8 gives 16 px between items and 8 px at the list edges.
        outRect.set(space, space, space, space);
    }
}
