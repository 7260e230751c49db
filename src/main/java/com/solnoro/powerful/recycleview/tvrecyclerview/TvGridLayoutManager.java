package com.solnoro.powerful.recycleview.tvrecyclerview;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ad;
import android.util.AttributeSet;
import android.view.View;

public class TvGridLayoutManager extends GridLayoutManager {

    public TvGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void a(RecyclerView recyclerView, RecyclerView.u state, int position) {

        GridFocusScroller scroller = new GridFocusScroller(recyclerView.getContext()) {
            @Override
            public PointF a(int targetPosition) {
                return TvGridLayoutManager.this.computeScrollVector(targetPosition);
            }
        };
        scroller.d(position);
        a(scroller);
    }

    public PointF computeScrollVector(int targetPosition) {
        return super.d(targetPosition);
    }

    abstract class GridFocusScroller extends ad {

        final TvGridLayoutManager owner = TvGridLayoutManager.this;

        public GridFocusScroller(Context context) {
            super(context);
        }

        @Override
        protected void a() {
            super.a();
            // Move focus to the view at the scroller's target position
            final View focusView = e(n());
            if (focusView != null) {
                focusView.requestFocus();
            }
            super.a();
        }
    }
}
