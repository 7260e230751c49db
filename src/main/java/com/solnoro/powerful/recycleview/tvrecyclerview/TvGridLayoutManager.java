/*
 * Grid layout manager whose smooth scrolls move keyboard focus when they end.
 * smoothScrollToPosition creates a scroller that gets its direction from computeScrollVector,
 * which reaches the grid's own vector logic through super. When the scroller stops, it looks up
 * the view at the target position on this layout manager and requests focus on it.
 */
package com.solnoro.powerful.recycleview.tvrecyclerview;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSmoothScroller;
import android.util.AttributeSet;
import android.view.View;

public class TvGridLayoutManager extends GridLayoutManager {

    public TvGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public TvGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {

        GridFocusScroller scroller = new GridFocusScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // The call goes through the outer method because a plain
                // computeScrollVectorForPosition call here would resolve to this override and
                // recurse.
                return TvGridLayoutManager.this.computeScrollVector(targetPosition);
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    public PointF computeScrollVector(int targetPosition) {
        return super.computeScrollVectorForPosition(targetPosition);
    }

    abstract class GridFocusScroller extends LinearSmoothScroller {

        public GridFocusScroller(Context context) {
            super(context);
        }

        @Override
        protected void onStop() {
            super.onStop();
            // Move focus to the view at the scroller's target position
            final View focusView = findViewByPosition(getTargetPosition());
            // findViewByPosition returns null when the target is not an attached child, and focus
            // then stays where it was.
            if (focusView != null) {
                focusView.requestFocus();
            }
            super.onStop();
        }
    }
}
