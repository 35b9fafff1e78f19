/*
 * Gives every grid cell the same inset on all four sides. Neighbouring cells therefore end up one
 * full spacing apart, and the outer edges get half a spacing.
 */
package com.valnenia.Wallpaperhd;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves the given space, in dp, between grid cells: half of it on each side of every cell.
 */
public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
	private final int halfSpace;

	public SpacingItemDecoration(Context context, float spaceDp) {
		// Converts dp to pixels, halves the result and rounds it; e.g. 4 dp at density 2.0 gives 4
		// px on each side.
		halfSpace = Math.round(spaceDp * context.getResources().getDisplayMetrics().density / 2);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(halfSpace, halfSpace, halfSpace, halfSpace);
	}
}
