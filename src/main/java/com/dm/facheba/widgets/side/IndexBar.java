/*
 * setmSourceDatas derives each bean's index tag and the letters the data uses, and onDraw spreads
 * the chosen letter list evenly down the padded height. A touch maps its y to a letter, shows it
 * in the hint TextView and scrolls the LinearLayoutManager to the first bean with that tag.
 * Lifting the finger hides the hint. The setters return this so they can be chained.
 */
package com.dm.facheba.widgets.side;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Side letter index bar. Tags each source bean with the upper-case first letter of its target
 * ("#" when that is not A-Z); touching a letter shows it in the hint TextView and scrolls the list
 * to the first item of that letter.
 */
public class IndexBar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts as all 27 symbols; replaced only when setmSourceDatas runs with isNeedRealIndex set.
     */
    private List<String> mIndexDatas = new ArrayList<>(Arrays.asList(LETTERS));
    private boolean isNeedRealIndex;
    /**
     * Bean positions here are used as list positions, so the list must show the same beans in the
     * same order.
     */
    private List<? extends BaseIndexPinyinBean> mSourceDatas;
    private TextView mPressedShowTextView;
    private LinearLayoutManager mLayoutManager;

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.parseColor("#666666"));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public IndexBar setmPressedShowTextView(TextView mPressedShowTextView) {
        this.mPressedShowTextView = mPressedShowTextView;
        return this;
    }

    /** true: show only the letters the data has; false: always show A-Z and #. */
    public IndexBar setNeedRealIndex(boolean needRealIndex) {
        // Read only inside setmSourceDatas, so it must be set before the data for it to take
        // effect.
        isNeedRealIndex = needRealIndex;
        return this;
    }

    public IndexBar setmLayoutManager(LinearLayoutManager mLayoutManager) {
        this.mLayoutManager = mLayoutManager;
        return this;
    }

    /** Tags the beans in place (their order is kept) and rebuilds the letters. */
    public IndexBar setmSourceDatas(List<? extends BaseIndexPinyinBean> mSourceDatas) {
        this.mSourceDatas = mSourceDatas;
        List<String> real = new ArrayList<>();
        for (BaseIndexPinyinBean bean : mSourceDatas) {
            // E.g. " beijing" becomes "BEIJING" with tag "B", "123" gets "#", and a null target
            // becomes "" with tag "#".
            String target = bean.getTarget() == null ? "" : bean.getTarget().trim().toUpperCase();
            bean.setBaseIndexPinyin(target);
            String tag = target.length() > 0 && target.charAt(0) >= 'A' && target.charAt(0) <= 'Z'
                    ? target.substring(0, 1) : "#";
            bean.setBaseIndexTag(tag);
            // Letters are collected in order of first appearance, so unsorted data gives an
            // unsorted bar.
            if (!real.contains(tag)) {
                real.add(tag);
            }
        }
        if (isNeedRealIndex) {
            mIndexDatas = real;
        }
        invalidate();
        return this;
    }

    private float itemHeight() {
        // An even share of the padded height, e.g. 540px for 27 letters gives 20px rows; max(1,
        // ...) avoids dividing by zero when there are no letters.
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) Math.max(1, mIndexDatas.size());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight();
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Baseline that centres the text within its row.
        float baseline = h / 2 - (fm.ascent + fm.descent) / 2;
        for (int i = 0; i < mIndexDatas.size(); i++) {
            canvas.drawText(mIndexDatas.get(i), getWidth() / 2f, getPaddingTop() + i * h + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setBackgroundColor(Color.parseColor("#33000000"));
                if (!mIndexDatas.isEmpty()) {
                    // E.g. with 20px rows and no top padding, y = 105 gives index 5, "F" in the
                    // full list; touches above or below the bar are clamped to the first or last
                    // letter.
                    int index = (int) ((event.getY() - getPaddingTop()) / itemHeight());
                    onLetterPressed(mIndexDatas.get(Math.max(0, Math.min(mIndexDatas.size() - 1, index))));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            default:
                // Any other action also clears the pressed look.
                setBackgroundColor(Color.TRANSPARENT);
                if (mPressedShowTextView != null) {
                    mPressedShowTextView.setVisibility(GONE);
                }
                return true;
        }
    }

    private void onLetterPressed(String letter) {
        if (mPressedShowTextView != null) {
            mPressedShowTextView.setVisibility(VISIBLE);
            mPressedShowTextView.setText(letter);
        }
        if (mLayoutManager == null || mSourceDatas == null) {
            return;
        }
        for (int i = 0; i < mSourceDatas.size(); i++) {
            // If no bean has the letter, such as an unused letter in the full A-Z list, the list
            // does not move.
            if (letter.equals(mSourceDatas.get(i).getBaseIndexTag())) {
                // Offset 0 puts that bean at the top of the list.
                mLayoutManager.scrollToPositionWithOffset(i, 0);
                return;
            }
        }
    }
}
