/*
 * Linear layout manager that hands focus to the scrolled-to item once a smooth scroll finishes.
 * smoothScrollToPosition builds a scroller that takes its direction from computeScrollVector, a
 * bridge to the base class's vector logic. When the scroller stops, it finds the view at its
 * target position through the enclosing layout manager and requests focus on it.
 */
package com.solnoro.powerful.recycleview.tvrecyclerview;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSmoothScroller;
import android.util.AttributeSet;
import android.view.View;

public class TvLinearLayoutManager extends LinearLayoutManager {

    public TvLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public TvLinearLayoutManager(Context context) {
        super(context);
    }

    public PointF computeScrollVector(int targetPosition) {
        return super.computeScrollVectorForPosition(targetPosition);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearFocusScroller scroller = new LinearFocusScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // The outer bridge method is needed because calling computeScrollVectorForPosition
                // directly here would hit this same override and recurse.
                return TvLinearLayoutManager.this.computeScrollVector(targetPosition);
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    abstract class LinearFocusScroller extends LinearSmoothScroller {

        public LinearFocusScroller(Context context) {
            super(context);
        }

        @Override
        protected void onStop() {
            super.onStop();
            // Move focus to the view at the scroller's target position
            final View focusView = findViewByPosition(getTargetPosition());
            // The lookup yields null if the target position is not currently laid out, in which
            // case focus is left unchanged.
            if (focusView != null) {
                focusView.requestFocus();
            }
            super.onStop();
        }
    }
}
