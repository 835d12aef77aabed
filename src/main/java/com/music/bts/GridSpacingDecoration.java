/*
 * Gives every grid cell half the requested gap on each of its four sides. Two neighbouring cells
 * therefore sit one full gap apart, and the outer edge gets half a gap.
 */
package com.music.bts;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Puts an even gap of the given size around the cells of a grid.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int halfSpacing;

    public GridSpacingDecoration(Context context, float dp) {
        // Converts dp to pixels for this screen, then halves and truncates the result. For
        // example, 8 dp at density 2.0 is 16 px, giving 8 px per side. A pixel count of 15 would
        // give 7, losing one pixel.
        halfSpacing = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
