/*
 * Draws a vertical wheel of adapter items from one float offset, totalScrollY, which touch drags
 * change directly. On release, a fast enough fling runs the OverScroller frame by frame through
 * the animator runnable; a slow release goes straight to settle(). settle() snaps to the nearest
 * item with a short scroll, and once the offset lands exactly on an item it records that item and
 * tells the listener if it changed. setCurrentItem() and setAdapter() jump without animation or
 * notification.
 */
package com.dm.facheba.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

/**
 * A vertical wheel of items from a WheelAdapter: drag or fling it, and it settles on the item
 * nearest the centre, which becomes the current item and is reported to the
 * OnItemSelectedListener. Items that are IPickerViewData show getPickerViewText().
 */
public class WheelView extends View {
    /**
     * Rows in the measured height; the view is always this many items tall.
     */
    private static final int VISIBLE_ITEMS = 7;

    private final Paint paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintLine = new Paint();
    /**
     * 2.2 times the text size: 17sp at a scaled density of 2 gives 34px text and 74px rows.
     */
    private final int itemHeight;
    private final int minFlingVelocity;
    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private String label = "";
    /** Scroll offset in px: item i sits in the centre when totalScrollY == i * itemHeight. */
    private float totalScrollY;
    /**
     * The settled item; it changes only in setCurrentItem() and settle(), not while dragging or
     * flinging.
     */
    private int selectedItem;
    /** Steps the scroller once per frame, then settles on an item. */
    private final Runnable animator = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                totalScrollY = scroller.getCurrY();
                invalidate();
                postOnAnimation(this);
            } else {
                settle();
            }
        }
    };
    /**
     * Y of the previous touch event, so each move applies only its own delta.
     */
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, getResources().getDisplayMetrics());
        paintOuter.setTextSize(textSize);
        paintOuter.setColor(Color.parseColor("#A8A8A8"));
        paintOuter.setTextAlign(Paint.Align.CENTER);
        paintCenter.setTextSize(textSize);
        paintCenter.setColor(Color.parseColor("#2A2A2A"));
        paintCenter.setTextAlign(Paint.Align.CENTER);
        paintLine.setColor(Color.parseColor("#D5D5D5"));
        itemHeight = (int) (textSize * 2.2f);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        scroller = new OverScroller(context);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Reapplies the old position, clamped to the new item count, and cancels any motion.
        setCurrentItem(selectedItem);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    /** Text drawn after each item, e.g. "年". */
    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    /** Moves to the item without telling the listener. */
    public void setCurrentItem(int index) {
        stopScrolling();
        selectedItem = clamp(index);
        totalScrollY = selectedItem * itemHeight;
        invalidate();
    }

    public int getCurrentItem() {
        return selectedItem;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /**
     * Limits to 0..count-1; with no adapter or no items the result is 0, since max is applied
     * last.
     */
    private int clamp(int index) {
        return Math.max(0, Math.min(count() - 1, index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), itemHeight * VISIBLE_ITEMS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paintLine);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paintLine);
        int center = Math.round(totalScrollY / itemHeight);
        Paint.FontMetrics fm = paintCenter.getFontMetrics();
        // Draws three items on either side plus one more each way, so rows partly scrolled into
        // view are drawn too.
        for (int i = center - VISIBLE_ITEMS / 2 - 1; i <= center + VISIBLE_ITEMS / 2 + 1; i++) {
            if (i < 0 || i >= count()) {
                continue;
            }
            Object item = adapter.getItem(i);
            String text = (item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item)) + label;
            float y = centerY + i * itemHeight - totalScrollY;
            // Dark paint only for the item whose centre is within half a row of the middle, that
            // is, between the two divider lines.
            Paint paint = Math.abs(y - centerY) < itemHeight / 2f ? paintCenter : paintOuter;
            // Shifts by half of ascent plus descent so the text is vertically centred on y.
            canvas.drawText(text, getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopScrolling();
                lastY = event.getY();
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up raises the offset; it is kept within
                // 0..(count-1)*itemHeight, and with no items the max with 0 wins.
                totalScrollY = Math.max(0, Math.min((count() - 1) * itemHeight, totalScrollY + lastY - event.getY()));
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second; the tracker is recycled here, so the next
                // ACTION_DOWN obtains a new one.
                velocityTracker.computeCurrentVelocity(1000);
                float vy = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(vy) > minFlingVelocity && count() > 1) {
                    // Velocity is negated because an upward finger movement (negative vy) must
                    // increase the offset; the fling range matches the drag limits.
                    scroller.fling(0, (int) totalScrollY, 0, (int) -vy, 0, 0, 0, (count() - 1) * itemHeight);
                    postOnAnimation(animator);
                } else {
                    settle();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Scrolls to the nearest item, or selects it when already there. */
    private void settle() {
        // E.g. with 74px rows and an offset of 160, 160/74 rounds to item 2 and dy is 148-160 =
        // -12, so a 200ms scroll runs; the animator then calls settle() again at 148, where dy is
        // 0 and the item is selected.
        int index = clamp(Math.round(totalScrollY / itemHeight));
        int dy = Math.round(index * itemHeight - totalScrollY);
        if (dy != 0) {
            scroller.startScroll(0, Math.round(totalScrollY), 0, dy, 200);
            postOnAnimation(animator);
            return;
        }
        totalScrollY = index * itemHeight;
        // The listener fires only when the item changed, so a fling back to the same item reports
        // nothing.
        if (index != selectedItem && index >= 0) {
            selectedItem = index;
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(index);
            }
        }
        invalidate();
    }

    private void stopScrolling() {
        // Called before any jump or new touch so a running fling or snap does not overwrite the
        // offset.
        scroller.forceFinished(true);
        removeCallbacks(animator);
    }
}
