package com.brinedor.speed.res;

import com.brinedor.speed.test.R;

/**
 * The attribute arrays the app's custom views pass to obtainStyledAttributes.
 */
public class StyleAttrs {

    public static class Styleable {
        /**
         * Declared in res/values/attrs.xml; read by index: 0 circleColor, 1 circleProgressColor,
         * 2 roundWidth, 3 roundTextColor, 4 roundTextSize, 5 ramTextSize, 6 roundMax,
         * 7 fillEnabled, 8 roundStyle.
         */
        public static final int[] RoundProgressBar = R.styleable.RoundProgressBar;
    }
}
