/*
 * An indeterminate circular spinner. Each onDraw advances a growing-then-shrinking arc and a
 * steady rotation, paints the arc into a fresh bitmap, cuts out the center to leave a 3dp ring,
 * and calls invalidate so drawing never stops. setBackgroundColor is redirected, so the chosen
 * color tints the arc while the real background stays transparent.
 */
package com.brinedor.speed.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

public class ProgressBarCircularIndeterminate extends CustomView{

    int progressColor = Color.parseColor("#34cfdc");
    float startOffset = 0;
    float unitStep = 0;
    int counter = 0;
    boolean running = false;
    int sweepAngle = 1, startAngle = 0;
    float rotationAngle = 0;
    int baseAngle = 0;

    public ProgressBarCircularIndeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAttributes(attrs);
    }

    /**
     * The color comes from android:background as a resource, then as a raw int, then from a fixed
     * default; each path goes through the overridden setBackgroundColor.
     */
    protected void setAttributes(AttributeSet attrs) {
        setMinimumHeight(toPixels(32,getResources()));
        setMinimumWidth(toPixels(32,getResources()));

        int attributeResourceValue=attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "background", -1);
        if (attributeResourceValue != -1) {
            setBackgroundColor(getResources().getColor(attributeResourceValue));
        } else {
            int attributeIntValue=attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "background", -1);
            if (attributeIntValue != -1){
                setBackgroundColor(attributeIntValue);
            } else {
                setBackgroundColor(Color.parseColor("#1E88E5"));
            }
        }

        // This later call leaves the minimum height at 3dp rather than the 32dp set above.
        setMinimumHeight(toPixels(3, getResources()));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawIndeterminate(canvas);
        invalidate();
    }


    private void drawIndeterminate(Canvas canvas) {

        // Worked cycle from start = base = 0 and sweep = 1: sweep grows by 6 per frame until it
        // reaches 295, and that same frame moves start to 6 and sweep to 289. Start and sweep then
        // shift by 6 in opposite directions, keeping the arc's end fixed, until start is 294 and
        // sweep is 1. That start exceeds base + 290, so growth restarts from base 294.
        if (startAngle == baseAngle) {
            sweepAngle+=6;
        }
        if (sweepAngle>=290 ||startAngle > baseAngle) {
            startAngle+=6;
            sweepAngle-=6;
        }
        if (startAngle > (baseAngle + 290)) {
            baseAngle = startAngle;
            startAngle = baseAngle;
            sweepAngle = 1;
        }


        // Adds 4 degrees per frame on top of the arc motion; the value keeps increasing without
        // wrapping.
        rotationAngle+=4;
        canvas.rotate(rotationAngle, getWidth()/2, getHeight()/2);


        Bitmap bmp =  Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bmp);

        Paint arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setColor(progressColor);
        // With useCenter true this is a filled wedge; the clearing circle below removes everything
        // but a 3dp outer band.
        bitmapCanvas.drawArc(new RectF(0,0,getWidth(),getHeight()), startAngle, sweepAngle, true, arcPaint);

        Paint clearPaint = new Paint();
        clearPaint.setAntiAlias(true);
        clearPaint.setColor(getResources().getColor(android.R.color.transparent));
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        bitmapCanvas.drawCircle(getWidth()/2, getHeight()/2, getWidth()/2 - toPixels(3, getResources()), clearPaint);
        canvas.drawBitmap(bmp, 0, 0, new Paint());

    }

    @Override
    public void setBackgroundColor(int color) {
        // The real background always stays transparent. The passed color becomes the arc color,
        // and while enabled it is also kept as enabledColor, the color that enabling restores.
        super.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        if (isEnabled()) {
            this.enabledColor = color;
        }
        progressColor=color;
    }

    public int toPixels(float dp, Resources res){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, res.getDisplayMetrics());
    }

}
