/*
 * Builds linear TranslateAnimations from four deltas and a duration in milliseconds. A repeating
 * animation loops forever, restarting from its start position each time. A one-shot animation
 * keeps its end position after it finishes, through fillAfter.
 */
package com.brinedor.speed.util;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

public class AnimationHelper {

    public static TranslateAnimation createTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta,
                                                              float toYDelta,long duration, boolean repeat) {
        // With the four-delta constructor, the deltas are absolute pixel offsets from the view's
        // own position.
        TranslateAnimation translateAnimation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        translateAnimation.setDuration(duration);
        translateAnimation.setInterpolator(new LinearInterpolator());
        if (repeat) {
            translateAnimation.setRepeatCount(Animation.INFINITE);
        } else {
            translateAnimation.setFillAfter(true);
        }
        return translateAnimation;
    }
}
