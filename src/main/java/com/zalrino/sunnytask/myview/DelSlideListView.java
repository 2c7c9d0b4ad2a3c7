/*
 * Adds left-swipe on list rows by inspecting touches in dispatchTouchEvent before the list handles
 * them. The first move past the touch slop decides the direction. A leftward horizontal move on a
 * row that the delete listener allows becomes a row slide, while a mostly vertical move is left to
 * the list for scrolling. During a slide the row's translation follows the finger, and
 * dispatchDraw paints a red strip with text into the gap. On release the row either stays open and
 * reports onDelete, or snaps back. Both listeners must be set before any touch arrives.
 */
package com.zalrino.sunnytask.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 可侧滑删除的ListView：向左滑动一行时先问 isCandelete(position)，
 * 可以删除则该行滑开露出"撤销"，滑过一半松手后停在滑开处并回调 onDelete(position)；
 * deleteItem() 把滑开的行复位。
 */
public class DelSlideListView extends ListView {

    private OnDeleteListioner mOnDeleteListioner;
    private ListViewonSingleTapUpListenner mSingleTapUpListenner;

    /** 当前滑开（或正在滑动）的行 */
    private View mSlideView;
    /**
     * The row under the finger at ACTION_DOWN. It is -1 when the touch starts outside every row,
     * and that -1 is passed on to isCandelete.
     */
    private int mDownPosition = INVALID_POSITION;
    private float mDownX;
    private float mDownY;
    /** 已经判断过本次触摸的方向 */
    private boolean mMoved;
    /** 本次触摸正在横向滑动一行 */
    private boolean mSliding;
    private int mTouchSlop;
    /** 一行最多滑开的宽度 */
    private int mDeleteWidth;
    private Paint mDeletePaint;
    private Paint mTextPaint;

    public DelSlideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 80dp in pixels, for example 240 at density 3.0. It caps how far a row slides, and half
        // of it is the release threshold.
        mDeleteWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                getResources().getDisplayMetrics());
        mDeletePaint = new Paint();
        mDeletePaint.setColor(Color.parseColor("#f25b4b"));
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));
    }

    public void setDeleteListioner(OnDeleteListioner listioner) {
        mOnDeleteListioner = listioner;
    }

    public void setSingleTapUpListenner(ListViewonSingleTapUpListenner listenner) {
        mSingleTapUpListenner = listenner;
    }

    /**
     * 复位滑开的行
     */
    public void deleteItem() {
        if (mSlideView != null) {
            mSlideView.setTranslationX(0);
            mSlideView = null;
            invalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 再次触摸列表时收回上次滑开的行
                deleteItem();
                mDownX = x;
                mDownY = y;
                mDownPosition = pointToPosition((int) x, (int) y);
                mMoved = false;
                mSliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mMoved) {
                    float dx = x - mDownX;
                    float dy = y - mDownY;
                    // Horizontal wins only when it passes the slop and exceeds the vertical
                    // distance. With a slop of 16, dx=-20 and dy=8 is horizontal, while dx=-20 and
                    // dy=25 falls to the vertical branch.
                    if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                        mMoved = true;
                        if (dx < 0 && mOnDeleteListioner.isCandelete(mDownPosition)) {
                            // getChildAt counts only visible children, so the adapter position is
                            // shifted; position 12 with first visible position 10 gives child 2.
                            mSlideView = getChildAt(mDownPosition - getFirstVisiblePosition());
                            mSliding = true;
                            getParent().requestDisallowInterceptTouchEvent(true);
                            // 列表自身不再处理这次触摸（不滚动、不点击）
                            MotionEvent cancel = MotionEvent.obtain(ev);
                            // A copy is cancelled, not ev itself, because ev is still used below
                            // for this move; the list then stops scrolling and won't register a
                            // click.
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(cancel);
                            cancel.recycle();
                        }
                    } else if (Math.abs(dy) > mTouchSlop) {
                        mMoved = true;
                    }
                }
                if (mSliding) {
                    // Clamps the offset to between -mDeleteWidth and 0. With a 240px width, a
                    // finger 300px left of the start gives -240, and a finger right of the start
                    // gives 0.
                    mSlideView.setTranslationX(Math.max(-mDeleteWidth, Math.min(0, x - mDownX)));
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSliding) {
                    mSliding = false;
                    // The row stays open only on a real UP past half the width. With 240px, a
                    // release 130px left of the start opens the row and 100px snaps it back; a
                    // CANCEL always snaps back.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && mDownX - x > mDeleteWidth / 2) {
                        mSlideView.setTranslationX(-mDeleteWidth);
                        invalidate();
                        mOnDeleteListioner.onDelete(mDownPosition);
                    } else {
                        deleteItem();
                    }
                    return true;
                }
                // A release with no decided move counts as a tap; the event still reaches super
                // afterwards, so normal item clicks also fire.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && !mMoved) {
                    mSingleTapUpListenner.onSingleTapUp();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // 在滑开的空白处画出"撤销"
        if (mSlideView != null && mSlideView.getTranslationX() < 0) {
            float right = mSlideView.getRight();
            // The translation is negative, so the strip covers exactly the gap the row left. A
            // right edge of 1080 with a translation of -240 gives 840 to 1080.
            float left = right + mSlideView.getTranslationX();
            canvas.drawRect(left, mSlideView.getTop(), right, mSlideView.getBottom(), mDeletePaint);
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            float baseline = (mSlideView.getTop() + mSlideView.getBottom()) / 2f - (fm.ascent + fm.descent) / 2;
            canvas.save();
            // The text stays centred where the fully open strip would be; clipping cuts it off
            // while the row is only partly open, so it never draws over the row.
            canvas.clipRect(left, mSlideView.getTop(), right, mSlideView.getBottom());
            canvas.drawText("撤销", right - mDeleteWidth / 2f, baseline, mTextPaint);
            canvas.restore();
        }
    }
}
