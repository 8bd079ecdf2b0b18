/*
 * A TextView that always reports itself focused, so behavior that TextView enables only for a
 * focused view, such as a marquee scroll, runs even when another view holds focus.
 */
package com.brinedor.speed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //returning true from this method will allow the textview scrolling..
    @Override
    public boolean isFocused() {
        return true;
    }
}
