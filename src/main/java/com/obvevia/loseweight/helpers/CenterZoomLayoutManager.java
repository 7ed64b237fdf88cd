/*
 * Lays out rows like a plain LinearLayoutManager, then rescales every attached row after each
 * layout pass and each vertical scroll. A row whose centre is at the list's centre is drawn at
 * full size, and one far from it at 60 percent. Both paths go through scaleChildren, which reads
 * only the rows' current positions, so the scale never depends on earlier scrolls.
 */
package com.obvevia.loseweight.helpers;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A LinearLayoutManager whose rows are full size at the centre of the list and shrink toward its
 * edges, as on a picker wheel.
 */
public class CenterZoomLayoutManager extends LinearLayoutManager {
    private static final float SHRINK_AMOUNT = 0.4f;
    private static final float SHRINK_DISTANCE = 0.9f;

    public CenterZoomLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        scaleChildren();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        scaleChildren();
        return scrolled;
    }

    private void scaleChildren() {
        float middle = getHeight() / 2f;
        float shrinkDistance = SHRINK_DISTANCE * middle;
        // Before the list is measured its height is 0, and returning here keeps the division below
        // from dividing by zero.
        if (shrinkDistance <= 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childMiddle = (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f;
            float distance = Math.min(shrinkDistance, Math.abs(middle - childMiddle));
            // Example: a height of 400 gives middle 200 and shrinkDistance 180. A row centred at
            // 290 is 90 away, so its scale is 1 - 0.4 * 90 / 180 = 0.8. A row centred at 10 is
            // capped at 180 away and gets 0.6.
            float scale = 1f - SHRINK_AMOUNT * distance / shrinkDistance;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
