/*
 * A ViewPager that can fade pages by their distance from the visible slot, report every scroll
 * step to a callback, and swap in its own Scroller for page-change animations. onPageScrolled
 * first lets ViewPager move the pages, then recomputes each page's alpha from its current left
 * edge, then notifies the callback. setAdapter copies the scroller held in mScroller into
 * ViewPager's private field before attaching the adapter, so that field must be assigned before
 * setAdapter is called. FixedSpeedScroller is an inner (non-static) class, so creating one needs
 * an enclosing JazzyViewPager instance.
 */
package com.zalrino.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 带翻页效果的ViewPager：可淡入淡出，可换用固定时长的翻页滚动器（FixedSpeedScroller）
 */
public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        Standard
    }

    private boolean mFadeEnabled = false;
    private SlideCallback mSlideCallback;

    /**
     * 翻页用的滚动器。在外部（反射）设置，setAdapter 时装进 ViewPager 自己的 mScroller 中使用。
     */
    private Scroller mScroller;

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 只有 Standard 一种效果（普通的平移翻页），不用保存
     */
    public void setTransitionEffect(TransitionEffect effect) {
    }

    public void setFadeEnabled(boolean enabled) {
        mFadeEnabled = enabled;
    }

    public void setSlideCallback(SlideCallback slideCallback) {
        mSlideCallback = slideCallback;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Runs on every setAdapter call. If the reflection throws, the exception is printed and
        // the pager keeps whatever scroller it already had.
        installScroller();
        super.setAdapter(adapter);
    }

    /**
     * 把设置给本类 mScroller 的滚动器换进 ViewPager 私有的 mScroller，翻页动画由它完成
     */
    private void installScroller() {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        if (mFadeEnabled) {
            // 每一页离开中间越远越透明
            int clientWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            // Guards the division below, because the width is 0 before layout.
            if (clientWidth > 0) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (((LayoutParams) child.getLayoutParams()).isDecor) {
                        continue;
                    }
                    // Offset in page widths from the visible slot. With clientWidth 1000,
                    // paddingLeft 0 and scrollX 300, a page at left 1000 gives 0.7 and alpha 0.3,
                    // and the page at left 0 gives -0.3 and alpha 0.7. Decor views are skipped
                    // because they are not pages.
                    float pagePosition = (float) (child.getLeft() - getScrollX() - getPaddingLeft()) / clientWidth;
                    child.setAlpha(Math.max(0f, 1f - Math.abs(pagePosition)));
                }
            }
        }
        if (mSlideCallback != null) {
            mSlideCallback.callback(position, offset);
        }
    }

    /**
     * 翻页时的回调
     */
    public interface SlideCallback {
        void callback(int position, float positionOffset);
    }

    /**
     * 翻页时长固定的滚动器
     */
    public class FixedSpeedScroller extends Scroller {

        private int mDuration = 250;

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The caller's duration is ignored. Every scroll, including page snaps, lasts
            // mDuration milliseconds, which is 250 until setmDuration changes it.
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        public void setmDuration(int time) {
            mDuration = time;
        }
    }
}
