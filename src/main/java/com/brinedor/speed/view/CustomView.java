/*
 * A RelativeLayout whose enabled state sets its background color, and which redraws on every frame
 * while a view animation runs on it.
 */
package com.brinedor.speed.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CustomView extends RelativeLayout{

    /**
     * Defaults to 0 and is not assigned here; a subclass supplies it.
     */
    int enabledColor ;
    final int disabledColor =     Color.parseColor("#E2E2E2");
    public boolean pressed = false;
    boolean animating = false;

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void setEnabled(boolean enabled) {

        super.setEnabled(enabled);
        // super.setEnabled runs first, so an overridden setBackgroundColor already sees the new
        // enabled state.
        if (enabled) {
            setBackgroundColor(enabledColor);
        } else {
            setBackgroundColor(disabledColor);
        }
        invalidate();
    }

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        animating = true;
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        animating = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Invalidating from onDraw schedules another draw, so frames keep coming until
        // onAnimationEnd clears the flag.
        if(animating){
            invalidate();
        }
    }

}
