/*
 * Draws one filled, anti-aliased circle of radius 30dp centered at (50dp, 50dp) in the view's own
 * coordinates, whatever the view's size. Callers step its fill through five fixed colors with
 * nextColor.
 */
package com.brinedor.speed.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.brinedor.speed.util.AppUtils;

public class CircleCanvas extends View {

    private String[] colors = {"#009688","#4caf50","#8bc34a","#ffc107","#ff7043"};
    private Paint paint;
    private int centerX ;
    private int centerY ;
    private int colorIndex = 0;

    public CircleCanvas(Context context) {
        super(context);
        centerX = 0;
        centerY = 0;
        initPaint();
    }

    public CircleCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        centerX = 0;
        centerY = 0;
        initPaint();
    }

    public CircleCanvas(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        centerX = 0;
        centerY = 0;
        initPaint();
    }


    /**
     * Sets the first color and overwrites the zero center that each constructor assigned just
     * before.
     */
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor(colors[0]));
        centerX = AppUtils.dipToPx(getContext(),50);
        centerY = AppUtils.dipToPx(getContext(),50);

    }

    /**
     * Cycles through indexes 0 to 4: from index 4 it goes to 5, which resets to 0. Any throwable
     * is swallowed, leaving the previous color.
     */
    public void nextColor(){
        try {
            colorIndex +=1;
            if(colorIndex > 4){
                colorIndex = 0;
            }
            paint.setColor(Color.parseColor(colors[colorIndex]));
            invalidate();
        }catch (Throwable e){

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, AppUtils.dipToPx(getContext(),30), paint);
    }
}
