/*
 * Reserves one pixel after each item through getItemOffsets and paints that gap in onDraw, for
 * every laid-out child including the last.
 */
package com.dm.facheba.widgets.side;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A plain 1px divider after each item of a RecyclerView; orientation is
 * LinearLayoutManager.VERTICAL (1, a line below each item) or HORIZONTAL (0, a line at the right).
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int mOrientation;
    private final Paint paint = new Paint();

    public DividerItemDecoration(Context context, int orientation) {
        mOrientation = orientation;
        paint.setColor(Color.parseColor("#E5E5E5"));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any orientation other than VERTICAL is treated as horizontal.
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, 1);
        } else {
            outRect.set(0, 0, 1, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                // The line sits just past the child's bottom margin, in the pixel reserved by
                // getItemOffsets: a child ending at 200 with margin 8 gets a line from 208 to 209.
                int top = child.getBottom() + params.bottomMargin;
                // Spans the width inside the RecyclerView's horizontal padding.
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + 1, paint);
            } else {
                int left = child.getRight() + params.rightMargin;
                // Spans the height inside the RecyclerView's vertical padding.
                c.drawRect(left, parent.getPaddingTop(), left + 1, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
