package com.solnoro.powerful.recycleview.tvrecyclerview;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ad;
import android.util.AttributeSet;
import android.view.View;

public class TvLinearLayoutManager extends LinearLayoutManager {

    public TvLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public PointF computeScrollVector(int targetPosition) {
        return super.d(targetPosition);
    }

    @Override
    public void a(RecyclerView recyclerView, RecyclerView.u state, int position) {
        LinearFocusScroller scroller = new LinearFocusScroller(recyclerView.getContext()) {
            @Override
            public PointF a(int targetPosition) {
                return TvLinearLayoutManager.this.computeScrollVector(targetPosition);
            }
        };
        scroller.d(position);
        a(scroller);
    }

    abstract class LinearFocusScroller extends ad {

        final TvLinearLayoutManager owner = TvLinearLayoutManager.this;

        public LinearFocusScroller(Context context) {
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
