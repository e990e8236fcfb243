/*
 * Reserves a strip above each item that begins a new run of equal index tags and paints a grey
 * band holding that tag. getItemOffsets and onDraw both ask isGroupStart with the view's layout
 * position, so the gap left and the band drawn agree. mDatas must list the items in the
 * RecyclerView's order.
 */
package com.dm.facheba.widgets.side;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import java.util.List;

/**
 * Draws a letter header above the first item of each letter group (the beans' index tags, as set
 * by IndexBar) of a vertical RecyclerView whose positions match the list.
 */
public class TitleItemDecoration extends RecyclerView.ItemDecoration {
    private final List<? extends BaseIndexPinyinBean> mDatas;
    private final Paint bgPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTitleHeight;
    private final int mPaddingLeft;

    public TitleItemDecoration(Context context, List<? extends BaseIndexPinyinBean> datas) {
        mDatas = datas;
        float density = context.getResources().getDisplayMetrics().density;
        // At density 2 the band is 60 px high and the text starts 32 px in; the int casts truncate
        // fractional results.
        mTitleHeight = (int) (30 * density);
        mPaddingLeft = (int) (16 * density);
        bgPaint.setColor(Color.parseColor("#F0F0F0"));
        textPaint.setColor(Color.parseColor("#999999"));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()));
    }

    /** True when the item at this position starts a group. */
    private boolean isGroupStart(int position) {
        // Positions outside the list, such as -1 (NO_POSITION) for a view on its way out, and
        // items with a null tag get no header.
        if (position < 0 || position >= mDatas.size() || mDatas.get(position).getBaseIndexTag() == null) {
            return false;
        }
        // Only the previous item is compared, so tags A, A, B give headers at 0 and 2, and a tag
        // that recurs later starts a new group again.
        return position == 0 || !mDatas.get(position).getBaseIndexTag().equals(mDatas.get(position - 1).getBaseIndexTag());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        outRect.set(0, isGroupStart(position) ? mTitleHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int position = params.getViewLayoutPosition();
            if (!isGroupStart(position)) {
                continue;
            }
            // The band ends at the child's top margin, filling the gap getItemOffsets added there.
            int bottom = child.getTop() - params.topMargin;
            c.drawRect(left, bottom - mTitleHeight, right, bottom, bgPaint);
            // Centres the text: ascent is negative, so with ascent -26 and descent 7 the baseline
            // falls 9.5 px below the band's middle.
            float baseline = bottom - mTitleHeight / 2f - (fm.ascent + fm.descent) / 2;
            c.drawText(mDatas.get(position).getBaseIndexTag(), left + mPaddingLeft, baseline, textPaint);
        }
    }
}
