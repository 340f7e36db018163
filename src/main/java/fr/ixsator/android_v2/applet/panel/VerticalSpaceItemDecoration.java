/*
 * Adds a fixed bottom offset of verticalSpaceHeight pixels under every item of a RecyclerView and
 * leaves the other three sides of each item at zero.
 */
package fr.ixsator.android_v2.applet.panel;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a gap (pixels) under each row.
 */
public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

	private final int verticalSpaceHeight;

	public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
		this.verticalSpaceHeight = verticalSpaceHeight;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Only the bottom edge is set, so the last row also gets the gap below it.
		outRect.bottom = verticalSpaceHeight;
	}
}
