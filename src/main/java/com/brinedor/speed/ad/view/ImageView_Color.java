/*
 * ImageView that tints its background to one of two colors depending on whether it is selected;
 * ViewPageIndicator uses it for its dots.
 */
package com.brinedor.speed.ad.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.ImageView;

public class ImageView_Color extends ImageView {

    /**
     * Defaults used until setColors is called.
     */
    int selectedColor = 0xff007aff;
    int normalColor = 0xffffffff;

    public ImageView_Color(Context context) {
        super(context);
    }


    /**
     * Only stores the colors; they are applied on the next setSelected call.
     */
    public void setColors(int normalColor, int selectedColor) {
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        try {

            // mutate() gives this view its own drawable state, so the tint does not spread to
            // other views that share the background resource. A missing background throws, and the
            // exception is ignored.
            if (selected)
                getBackground().mutate().setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
            else
                getBackground().mutate().setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
        } catch (Exception e) {
        }
    }
}
