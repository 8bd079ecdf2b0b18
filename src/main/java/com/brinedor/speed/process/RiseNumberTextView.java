/*
 * A TextView that counts its text from a start value to an end value with a ValueAnimator. Callers
 * chain setNumber and setDuration, then call start. While an animation runs, start ignores further
 * calls. At the last frame the update listener clears the running state and calls the
 * OnEndListener.
 */
package com.brinedor.speed.process;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

public class RiseNumberTextView extends TextView {

	public interface OnEndListener {
		public void onEnd();
	}

	/**
	 * Set to 1 by start; only the update listener sets it back to 0, at the final frame.
	 */
	private int animState = 0;// 0 for stop,1 for running
	private long duration = 1500;// default duration

	private int mode = 1;// 1 for int,0 for float
	private float startValue;
	private float endValue;
	/**
	 * Created in onFinishInflate, so it exists only when the view is inflated from a layout; only
	 * the float animation uses it.
	 */
	private DecimalFormat format;
	private OnEndListener listener = null;

	static final int[] thresholds = { 9, 99, 999, 9999, 99999, 999999,
			9999999, 99999999, 999999999, Integer.MAX_VALUE };

	public RiseNumberTextView(Context context) {
		super(context);
	}

	public RiseNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RiseNumberTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean isRunning() {
		return this.animState == 1;
	}

	private void animateFloat() {// float animation
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(startValue,
				endValue);
		valueAnimator.setDuration(duration);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// The animated Float is turned into a string and parsed back, then formatted with
				// two decimals, e.g. 3.14159 shows as 3.14.
				setText(format.format(Float.parseFloat(animation
						.getAnimatedValue().toString())));
				// The listener fires on every frame; the fraction check limits the end handling to
				// the final one.
				if (animation.getAnimatedFraction() >= 1.0f) {
					animState = 0;
					if (listener != null) {
						listener.onEnd();
					}
				}
			}
		});
		valueAnimator.start();
	}

	private void animateInt() {// int animation
		ValueAnimator valueAnimator = ValueAnimator.ofInt((int) startValue,
				(int) endValue);
		valueAnimator.setDuration(duration);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setText(animation.getAnimatedValue().toString());
				if (animation.getAnimatedFraction() >= 1.0f) {
					animState = 0;
					if (listener != null) {
						listener.onEnd();
					}
				}
			}
		});
		valueAnimator.start();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		format = new DecimalFormat("##0.00");
	}

	public void start() {
		if (!isRunning()) {
			animState = 1;
			if (mode == 1) {
				animateInt();
			} else {
				animateFloat();
			}
		}
	}

	/**
	 * Positive numbers count up from 0. Others count down to 0 from one less than their magnitude,
	 * so -5 runs from 4 to 0 and 0 runs from -1 to 0.
	 */
	public RiseNumberTextView setNumber(int number) {
		this.endValue = number;
		this.mode = 1;
		if (number > 0) {
			this.startValue = 0;
		} else {
			this.endValue = 0;
			this.startValue = Math.abs(number) - 1;
		}
		return this;
	}

	public RiseNumberTextView setDuration(long duration) {
		this.duration = duration;
		return this;
	}

	public void setOnEnd(OnEndListener listener) {
		this.listener = listener;
	}

}
