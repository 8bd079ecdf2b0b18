/*
 * Compact list-item card for an ad of type e. initViews inflates view_ad_item and keeps its title,
 * body, icon and button; bindAd copies the ad's texts into them and loads its icon through
 * Universal Image Loader.
 */
package com.brinedor.speed.ad.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duapps.ad.e;
import com.brinedor.speed.test.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BDItemAdView extends FrameLayout {

    RelativeLayout contentLayout;
    TextView titleView;
    TextView bodyView;
    ImageView iconView;
    Button ctaButton;

    public BDItemAdView(Context context) {
        super(context);
        initViews();
    }

    public void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_ad_item, this, true);

        contentLayout = (RelativeLayout) findViewById(R.id.lin_ad_content);
        titleView = (TextView) findViewById(R.id.native_ad_title);
        bodyView = (TextView) findViewById(R.id.native_ad_body);
        iconView = (ImageView) findViewById(R.id.native_ad_icon);
        ctaButton = (Button) findViewById(R.id.native_ad_call_to_action);

    }

    /**
     * Clears the icon first so the previous image is not left showing while the new one loads. Any
     * exception, including one from a null ad, is logged, and the steps after it are skipped.
     */
    public void bindAd(e nativeAd) {
        try {

            iconView.setImageBitmap(null);
            ctaButton.setText(nativeAd.h());
            titleView.setText(nativeAd.d());
            bodyView.setText(nativeAd.e());

            ImageLoader.getInstance().displayImage(nativeAd.f(), iconView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
