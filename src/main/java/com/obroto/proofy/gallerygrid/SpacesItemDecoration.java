/*
 * Adds a fixed margin around every RecyclerView item.
 */
package com.obroto.proofy.gallerygrid;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the same space on every side of each grid item.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
	private final int space;

	public SpacesItemDecoration(int space) {
		this.space = space;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Neighbouring items each add their own space, so the gap between them is twice the border
		// gap: space 8 gives 16 between items and 8 at the edges.
		outRect.left = space;
		outRect.right = space;
		outRect.top = space;
		outRect.bottom = space;
	}
}
