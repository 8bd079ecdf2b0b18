/*
 * Compact list-item card for a Facebook NativeAd that uses the view_ad_item layout. bindAd sets
 * the title, body and call-to-action text, and has the Facebook SDK download the icon into the
 * ImageView.
 */
package com.brinedor.speed.ad.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.brinedor.speed.test.R;

public class FBItemAdView extends FrameLayout {

    RelativeLayout contentLayout;
    TextView titleView;
    TextView bodyView;
    ImageView iconView;
    Button ctaButton;

    public FBItemAdView(Context context) {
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
     * The icon is set to null before downloadAndDisplayImage so the previous ad's image does not
     * stay visible. A failure at any step is logged, and the steps after it are skipped.
     */
    public void bindAd(NativeAd nativeAd) {
        try {

            iconView.setImageBitmap(null);
            ctaButton.setText(nativeAd.getAdCallToAction());
            titleView.setText(nativeAd.getAdTitle());
            bodyView.setText(nativeAd.getAdBody());
            NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), iconView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
