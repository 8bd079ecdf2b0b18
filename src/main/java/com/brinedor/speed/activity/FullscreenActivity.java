/*
 * Makes every activity that extends it open with no title bar and with the status bar hidden. It
 * does this in onCreate, before the subclass builds its views.
 */
package com.brinedor.speed.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of every screen: a FragmentActivity whose window has no title and hides the status bar.
 */
public class FullscreenActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before any content is added, so subclasses call
        // super.onCreate before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
