/*
 * Row of two dots centered at the bottom of the frame, with at most one selected at a time to mark
 * the current page. initDots builds the dots once and selects the first; setCurrentDot deselects
 * the previous dot and selects the new one, tracking it in currentIndex.
 */
package com.brinedor.speed.ad.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brinedor.speed.util.AppUtils;
import com.brinedor.speed.test.R;

public class ViewPageIndicator extends FrameLayout {

    private LinearLayout dotContainer = null;
    /**
     * Fixed at two dots; setCurrentDot only selects indexes below this length.
     */
    private ImageView[] dots = new ImageView[2];
    private int currentIndex = 0;

    public ViewPageIndicator(Context context) {
        super(context);
        initDots(context);
    }


    private void initDots(Context context) {
        if (dotContainer == null) {

            dotContainer = new LinearLayout(context);
            dotContainer.setOrientation(LinearLayout.HORIZONTAL);
            // Places the row at the bottom of this frame, centered horizontally.
            FrameLayout.LayoutParams containerLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
            addView(dotContainer,containerLP);

            for (int i=0;i<dots.length;i++){
                ImageView_Color imageView = new ImageView_Color(context);

                imageView.setBackgroundResource(R.drawable.dot);
                // Sets the unselected and selected colors; setSelected(false) applies the
                // unselected tint at once.
                imageView.setColors(0x7affffff, 0xffffffff);
                imageView.setSelected(false);
                // Each dot is 10dp square, with 5dp margins added on the next lines.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppUtils.dipToPx(context, 10.0F), AppUtils.dipToPx(context, 10.0F), 16.0F);
                int margin = AppUtils.dipToPx(context, 5.0F);
                lp.setMargins(margin, margin, margin, margin);

                dotContainer.addView(imageView, lp);
                dots[i] = imageView;
            }

            // Selects the first dot, matching the page a new pager opens on.
            setCurrentDot(0);
        }
    }


    /**
     * The deselect runs before the bounds check, so an index of two or more clears the current dot
     * and leaves currentIndex unchanged. A negative index throws after that deselect, and the
     * exception is swallowed.
     */
    public void setCurrentDot(int index){

        try {
            dots[currentIndex].setSelected(false);

            if (index < dots.length) {
                dots[index].setSelected(true);
                currentIndex = index;
            }

        }catch (Throwable e){
        }

    }

}
