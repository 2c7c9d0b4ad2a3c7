/*
 * Draws a vertical wheel of adapter items on a Canvas. The item at currentItem sits on the centre
 * line, and scrollingOffset shifts every row by a number of pixels. Touch events go to a
 * GestureDetector: a drag calls doScroll directly, and a fling starts a Scroller that the animator
 * reads on each frame and feeds into doScroll. When the finger lifts, or when a fling runs out,
 * justify animates the remaining offset back to zero. startScrolling and finishScrolling, guarded
 * by isScrollingPerformed, send one start and one finish notification per gesture. setViewAdapter
 * must be called before measuring, drawing or setCurrentItem, because all of them read the
 * adapter.
 */
package com.zalrino.sunnytask.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.zalrino.sunnytask.adapter.Time_NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动或快速滑动选择一项，停下后自动对齐到中间一项
 */
public class WheelView extends View {

    /** 对齐动画时长 */
    private static final int SCROLL_DURATION = 300;
    /**
     * Default number of rows shown; the measured height is visibleItems times itemHeight.
     */
    private static final int DEF_VISIBLE_ITEMS = 5;

    private Time_NumericWheelAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    /**
     * When true, indexes wrap modulo the item count in drawing, in scrolling and in
     * setCurrentItem.
     */
    private boolean isCyclic = false;

    /** 每一项的高度（像素） */
    private int itemHeight;
    /** 当前项偏离中线的距离（像素），向下为正 */
    private int scrollingOffset = 0;
    /**
     * True from the first drag or fling until finishScrolling runs, so listeners hear one start
     * and one finish per gesture.
     */
    private boolean isScrollingPerformed = false;
    /**
     * True while the animator is running the snap-back, so that the end of the animation finishes
     * the scroll instead of calling justify again.
     */
    private boolean isJustifying = false;
    /**
     * The Scroller position last passed to doScroll; the animator applies only the change since
     * then. It is reset to 0 before each fling and each justify, because both start the Scroller
     * at 0.
     */
    private int lastScrollY;

    private List<Time_OnWheelScrollListener> scrollingListeners = new ArrayList<Time_OnWheelScrollListener>();

    private Paint itemPaint;
    private Paint labelPaint;
    private Paint linePaint;
    private GestureDetector gestureDetector;
    private Scroller scroller;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics());
        // The row height is 2.2 times the 16sp text size; with a text scale of 3 the text is 48 px
        // and a row is 105 px (48 × 2.2 = 105.6, truncated).
        itemHeight = (int) (textSize * 2.2f);

        itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        itemPaint.setTextSize(textSize);
        itemPaint.setTextAlign(Paint.Align.CENTER);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextSize(textSize * 0.8f);
        labelPaint.setColor(Color.parseColor("#333333"));

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.parseColor("#cccccc"));
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics()));

        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, gestureListener);
        // With long-press disabled, a finger held still and then dragged still produces onScroll
        // events.
        gestureDetector.setIsLongpressEnabled(false);
    }

    public void setViewAdapter(Time_NumericWheelAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void addScrollingListener(Time_OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 直接选中某一项（不通知滚动监听）
     */
    public void setCurrentItem(int index) {
        int count = viewAdapter.getItemsCount();
        if (index < 0 || index >= count) {
            // A cyclic wheel wraps an out-of-range index: with 12 items, index -1 becomes ((-1 %
            // 12) + 12) % 12 = 11. A non-cyclic wheel ignores the call.
            if (isCyclic) {
                index = ((index % count) + count) % count;
            } else {
                return;
            }
        }
        // Stops any fling or snap-back animation and clears the offset, so the new item lands
        // exactly on the centre line; no scrolling listener is told.
        scroller.forceFinished(true);
        removeCallbacks(animator);
        isJustifying = false;
        scrollingOffset = 0;
        currentItem = index;
        invalidate();
    }

    /**
     * 返回要画在 index 处的项，不存在时返回 -1
     */
    private int getItemIndex(int index) {
        // For a cyclic wheel, uses the same wrap as setCurrentItem; for a non-cyclic wheel, rows
        // beyond either end return -1, and onDraw skips them.
        int count = viewAdapter.getItemsCount();
        if (isCyclic) {
            return ((index % count) + count) % count;
        }
        return (index < 0 || index >= count) ? -1 : index;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width holds the widest item text, twice the label width plus a quarter row of gap, half
        // a row of margin, and the padding. Height holds visibleItems rows plus padding.
        // resolveSize lets an exact or at-most constraint from the parent override these values.
        int maxText = 0;
        for (int i = 0; i < viewAdapter.getItemsCount(); i++) {
            maxText = Math.max(maxText, (int) itemPaint.measureText(viewAdapter.getItemText(i)));
        }
        maxText += 2 * (int) labelPaint.measureText(viewAdapter.getLabel()) + itemHeight / 4;
        int width = maxText + itemHeight / 2 + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The centre point is taken inside the padding, so padding moves the selection band and
        // the rows together.
        int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        int centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;

        // 选中区域的上下两条线
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);

        Paint.FontMetrics fm = itemPaint.getFontMetrics();
        // Ascent is negative, so textCenter is negative; subtracting it from y in drawText lowers
        // the baseline so that the middle of the text sits on y.
        float textCenter = (fm.ascent + fm.descent) / 2;
        // The distance from the centre at which fading reaches its lowest alpha; with 5 visible
        // rows it is 5 / 2 + 0.5 = 3 rows.
        float range = itemHeight * (visibleItems / 2f + 0.5f);
        // Draws one extra row beyond the visible ones on each side (half is 3 when 5 rows are
        // visible), so rows sliding in during a scroll are already painted.
        int half = visibleItems / 2 + 1;
        float centerTextWidth = 0;
        for (int i = -half; i <= half; i++) {
            int index = getItemIndex(currentItem + i);
            if (index < 0) {
                continue;
            }
            String text = viewAdapter.getItemText(index);
            float y = centerY + i * itemHeight + scrollingOffset;
            float distance = Math.abs(y - centerY);
            // A row less than half a row from the centre gets the dark, fully opaque style, and
            // its width is used to place the label. Other rows fade with alpha = 60 + 195 × ratio:
            // with 5 visible rows, a row one row away has ratio 1 − 1/3 and alpha 190, and a row
            // at or beyond range has alpha 60.
            if (distance < itemHeight / 2f) {
                itemPaint.setColor(Color.parseColor("#333333"));
                itemPaint.setAlpha(255);
                centerTextWidth = itemPaint.measureText(text);
            } else {
                float ratio = Math.max(0f, 1f - distance / range);
                itemPaint.setColor(Color.parseColor("#999999"));
                itemPaint.setAlpha((int) (60 + 195 * ratio));
            }
            canvas.drawText(text, centerX, y - textCenter, itemPaint);
        }
        // The label is drawn an eighth of a row to the right of the centre text's right edge; if
        // no row was within half a row of the centre, centerTextWidth stays 0 and the label starts
        // just right of centerX.
        Paint.FontMetrics lfm = labelPaint.getFontMetrics();
        canvas.drawText(viewAdapter.getLabel(), centerX + centerTextWidth / 2 + itemHeight / 8,
                centerY - (lfm.ascent + lfm.descent) / 2, labelPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stops parents such as scrolling containers from intercepting the gesture once it starts
        // on the wheel.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // On release, the detector reports true when onFling handled the event; in that case the
        // fling animation justifies when it ends, so justify is not called here.
        boolean fling = gestureDetector.onTouchEvent(event);
        if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                && !fling && isScrollingPerformed) {
            // A drag released without a fling snaps back right away; a plain tap with no scrolling
            // leaves isScrollingPerformed false and does nothing.
            justify();
        }
        return true;
    }

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Touching down during a fling or snap-back freezes the wheel at its current offset;
            // isScrollingPerformed stays true, so the next release justifies from that point.
            if (!scroller.isFinished()) {
                scroller.forceFinished(true);
                removeCallbacks(animator);
                isJustifying = false;
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            startScrolling();
            // distanceY is the previous position minus the current one, so its negative is the
            // finger's movement: dragging down gives a positive delta and a larger offset.
            doScroll((int) -distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            startScrolling();
            lastScrollY = 0;
            isJustifying = false;
            // Flings from 0 with bounds so wide that only friction stops the motion; the animator
            // then forwards the change in position on each frame.
            scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
            removeCallbacks(animator);
            postOnAnimation(animator);
            return true;
        }
    };

    /**
     * 惯性滑动与对齐动画
     */
    private Runnable animator = new Runnable() {
        @Override
        public void run() {
            // Each frame applies the Scroller's new position. If the Scroller is still moving, the
            // animator reposts itself; if a snap-back has just ended, the scroll is finished; if a
            // fling has just ended, justify starts the snap-back.
            boolean more = scroller.computeScrollOffset();
            int currY = scroller.getCurrY();
            int delta = currY - lastScrollY;
            lastScrollY = currY;
            if (delta != 0) {
                doScroll(delta);
            }
            if (more && !scroller.isFinished()) {
                postOnAnimation(this);
            } else if (isJustifying) {
                // Forces the offset to exactly zero, so the item sits on the line even if pixel
                // rounding left a remainder.
                scrollingOffset = 0;
                finishScrolling();
            } else {
                justify();
            }
        }
    };

    /**
     * 移动 delta 像素，每越过半项就换一个当前项
     */
    private void doScroll(int delta) {
        int count = viewAdapter.getItemsCount();
        scrollingOffset += delta;
        // Rounding changes the current item once the offset passes half a row. With 105 px rows,
        // an offset of 60 gives round(0.571) = 1, so currentItem drops by one and the offset
        // becomes 60 − 105 = −45.
        int steps = Math.round((float) scrollingOffset / itemHeight);
        if (steps != 0) {
            int pos = currentItem - steps;
            if (isCyclic) {
                pos = ((pos % count) + count) % count;
            } else if (pos < 0) {
                steps = currentItem;
                pos = 0;
            } else if (pos > count - 1) {
                steps = currentItem - (count - 1);
                pos = count - 1;
            }
            currentItem = pos;
            scrollingOffset -= steps * itemHeight;
        }
        // On the first item no downward offset is kept, and on the last item no upward offset is
        // kept, so a non-cyclic wheel stops hard at both ends.
        if (!isCyclic) {
            if ((currentItem <= 0 && scrollingOffset > 0) || (currentItem >= count - 1 && scrollingOffset < 0)) {
                scrollingOffset = 0;
            }
        }
        invalidate();
    }

    /**
     * 把当前项滚回中线
     */
    private void justify() {
        // lastScrollY is reset because startScroll starts from 0; removing any posted animator
        // keeps two animation loops from running at once.
        lastScrollY = 0;
        removeCallbacks(animator);
        if (scrollingOffset != 0) {
            isJustifying = true;
            // Animates from 0 to −offset over SCROLL_DURATION; the animator adds each change
            // through doScroll until the offset reaches zero.
            scroller.startScroll(0, 0, 0, -scrollingOffset, SCROLL_DURATION);
            postOnAnimation(animator);
        } else {
            finishScrolling();
        }
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (Time_OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    /**
     * Always clears the justifying flag and redraws, but calls the listeners only when a gesture
     * was active, so they hear each finish once.
     */
    private void finishScrolling() {
        isJustifying = false;
        invalidate();
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (Time_OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }
}
