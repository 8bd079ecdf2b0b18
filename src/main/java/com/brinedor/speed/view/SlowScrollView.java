/*
 * A ScrollView with timed smooth scrolling driven by its own Scroller, and with flings slowed to a
 * quarter of their velocity.
 */
package com.brinedor.speed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;
import android.widget.Scroller;

public class SlowScrollView extends ScrollView {
    private Scroller scroller = null;

    public SlowScrollView(Context context) {
        super(context);
        scroller = new Scroller(context);
    }

    public SlowScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    public SlowScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
    }

    /**
     * duration is in milliseconds, handed to Scroller.startScroll.
     */
    public void smoothScrollTo(int destX, int destY, int duration) {
        // Converts the target to a delta: at scrollY 200, a destY of 500 scrolls by 300.
        smoothScrollBy(destX - getScrollX(), destY - getScrollY(), duration);
    }

    public void smoothScrollBy(int dx, int dy, int duration) {
        scroller.startScroll(getScrollX(), getScrollY(), dx, dy, duration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each frame moves to its current point and posts another redraw
        // to get the next frame; the ScrollView's own computeScroll still runs afterward.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public void fling(int velocityY) {
        // A velocity of 4000 px/s is passed on as 1000.
        super.fling(velocityY / 4);
    }
}
