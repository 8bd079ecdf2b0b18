/*
 * A layout holding one rating button that opens the app's store link, through the Play Store app
 * when its package is installed and through a browser otherwise, then shows a CustomToast one
 * second later.
 */
package com.brinedor.speed.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.brinedor.speed.util.AppUtils;
import com.brinedor.speed.test.R;

public class RateFiveStarView extends RelativeLayout {

    private Button rateButton;
    private Context context;

    public RateFiveStarView(Context context) {
        // All constructors end in the three-argument one, so the layout is inflated exactly once
        // per instance.
        this(context, null);
    }

    public RateFiveStarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RateFiveStarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the layout becomes children of this view, so findViewById below
        // searches it.
        inflater.inflate(R.layout.view_rate_five_star, this, true);

        rateButton = (Button)findViewById(R.id.bt_junk_five_star_evaluation);
        rateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String googleUrl = AppUtils.getStoreLink(context);
                if (AppUtils.isPackageInstalled(context, "com.android.vending")) {
                    // On the store path the toast appears only when openInGooglePlay reports success.
                    // The browser path shows it regardless.
                    if(AppUtils.openInGooglePlay(googleUrl,context)){
                        showToastDelayed(context);
                    }
                }
                else{
                    AppUtils.openInBrowser(context,googleUrl);
                    showToastDelayed(context);
                }
            }
        });
    }
    private void showToastDelayed(final Context context) {
        // The Handler binds to the looper of the thread running the click, the main thread, so the
        // toast is built and shown there 1000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CustomToast toast = new CustomToast(context);
                toast.show();
            }
        }, 1000);
    }


}
