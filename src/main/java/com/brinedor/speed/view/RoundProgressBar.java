/*
 * A circular progress view configured from styled attributes; onDraw draws either an open arc
 * (style 0) or a filled pie wedge (style 1) sized from progress. setProgress clamps its input and
 * calls postInvalidate, so it may be called off the main thread, and it shares one lock with
 * getProgress, getMax and setMax. The color and size setters do not invalidate, so their changes
 * show at the next draw.
 */
package com.brinedor.speed.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.brinedor.speed.test.R;

public class RoundProgressBar extends View {
    // 画笔对象
    private Paint paint;

    // 圆环的颜色
    private int circleColor;

    // 圆环进度的颜色
    private int circleProgressColor;

    // 中间进度百分比的字符串的颜色
    private int textColor;
    // 中间进度百分比的字符串的字体大小
    private float textSize;

    private float ramTextSize;

    // 圆环的宽度
    private float roundWidth;
    // 最大进度
    private int max;
    // 当前进度
    private int progress;
    private boolean fillEnabled;

    private int style;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.RoundProgressBar);


        circleColor = typedArray.getColor(R.styleable.RoundProgressBar_circleColor, Color.GRAY);
        circleProgressColor = typedArray
                .getColor(R.styleable.RoundProgressBar_circleProgressColor, Color.WHITE);

        textColor = typedArray.getColor(R.styleable.RoundProgressBar_roundTextColor, Color.WHITE);
        textSize = typedArray.getDimension(R.styleable.RoundProgressBar_roundTextSize, 20);

        roundWidth = typedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 4);
        // With max at its default of 300, and style 0 drawing progress as raw degrees, full
        // progress sweeps 300 of 360 degrees.
        max = typedArray.getInteger(R.styleable.RoundProgressBar_roundMax, 300);
        fillEnabled = typedArray.getBoolean(R.styleable.RoundProgressBar_fillEnabled, true);
        style = typedArray.getInt(R.styleable.RoundProgressBar_roundStyle, 0);
        // roundTextSize also feeds textSize. The two differ only when the attribute is absent, at
        // 20 versus 15.
        ramTextSize = typedArray.getDimension(R.styleable.RoundProgressBar_roundTextSize, 15);
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int centre = getWidth() / 2; // 获取圆心的x坐标
        // The ring is sized from the width only, and the radius is pulled in by half the stroke
        // width so the stroke stays inside; at width 200 and roundWidth 4, centre is 100 and
        // radius 98.
        int radius = (int) (centre - roundWidth / 2); // 圆环的半径
        paint.setStrokeWidth(0); // 设置圆环的宽度

        paint.setColor(circleProgressColor);
        paint.setTextSize(textSize); // 设置字体大小


        // For progress 150 and max 300 this gives 0.5 * 100 = 50.
        int percent = (int) (((float) progress / (float) max) * 100); // 中间的进度百分比，先转换成float在进行除法运算，不然都为0

        paint.measureText(percent + "");

        if (fillEnabled && percent != 0 && style == 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(1);
        }
        paint.setStrokeWidth(roundWidth); // 设置圆环的宽度

        RectF oval = new RectF(centre - radius, centre - radius, centre
                + radius, centre + radius); // 用于定义的圆弧的形状和大小的界限

        switch (style) {
            case 0:
            {
                paint.setStyle(Paint.Style.STROKE);
                // Starts at 127 degrees, measured clockwise from 3 o'clock, and sweeps progress
                // degrees with no scaling by max, so progress 90 draws a quarter ring.
                canvas.drawArc(oval, 127, progress, false, paint); // 根据进度画圆弧
                break;
            }
            case 1:
            {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // Skips drawing at zero progress and avoids dividing by a zero max. The integer
                // product is formed before dividing: progress 75 with max 300 gives 27000 / 300 =
                // 90 degrees, starting from 6 o'clock.
                if(progress !=0 && max != 0)
                    canvas.drawArc(oval, 90, progress * 360 / max, true, paint);  //根据进度画圆弧
                break;
            }
        }

    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * 设置进度的最大值
     */
    public synchronized void setMax(int max) {
        // A negative max is stored as 0, after which setProgress clamps every progress to 0.
        if (max < 0) {
            max = 0;
        }
        this.max = max;
    }

    /**
     * 获取进度.需要同步
     */
    public synchronized int getProgress() {
        return progress;
    }

    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步 刷新界面调用postInvalidate()能在非UI线程刷新
     */
    public synchronized void setProgress(int progress) {
        // A negative value becomes 1, not 0, and then the max clamp applies, so with max 0 it ends
        // at 0. After these clamps the check below always holds.
        if (progress < 0) {
            progress = 1;
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }

    }

    public int getCricleColor() {
        return circleColor;
    }

    public void setCricleColor(int cricleColor) {
        this.circleColor = cricleColor;
    }

    public int getCricleProgressColor() {
        return circleProgressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.circleProgressColor = cricleProgressColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

    public float getRamtextSize() {
        return ramTextSize;
    }

    public void setRamtextSize(float ramtextSize) {
        this.ramTextSize = ramtextSize;
    }

}
