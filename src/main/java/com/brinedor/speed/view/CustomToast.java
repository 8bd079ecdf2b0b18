/*
 * A toast that fills the screen with a custom layout and, while shown, slides a gesture image
 * upward by a quarter of the screen height over 1000 ms. show attaches the view, shows the toast,
 * then starts the animation; cancel stops and hides the image before cancelling.
 */
package com.brinedor.speed.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.brinedor.speed.util.AnimationHelper;
import com.brinedor.speed.test.R;

public class CustomToast extends Toast {

    private final Context context;
    private final View view;
    private final ImageView gestureImage;
    private int screenHeight;

    public CustomToast(Context context) {
        super(context);
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
        gestureImage = (ImageView) view.findViewById(R.id.img_gusture);
        setGravity(Gravity.FILL, 0, 0);
        setDuration(LENGTH_SHORT);
        // The height is read once here, so a later rotation does not change the animation
        // distance.
        screenHeight = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();

    }

    @Override
    public void cancel() {
        try {
            stopGestureAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.cancel();
    }

    @Override
    public void show() {
        try {
            applyView();
            super.show();
            startGestureAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyView() {
        // Toast needs its view set before super.show; the same inflated view is reused on every
        // show.
        super.setView(view);
    }

    private void startGestureAnimation() {
        // On a 1920 px tall screen the image moves from 0 to -480 px in y.
        TranslateAnimation animation = AnimationHelper.createTranslateAnimation(0, 0, 0, -screenHeight / 4, 1000, true);
        gestureImage.startAnimation(animation);
        gestureImage.setVisibility(View.VISIBLE);
    }

    private void stopGestureAnimation() {
        gestureImage.clearAnimation();
        gestureImage.setVisibility(View.GONE);
    }
}
