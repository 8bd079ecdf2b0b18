/*
 * Full wall card for a Facebook NativeAd, created once and reused by Ad2VPWifiWallView. initViews
 * inflates view_ad_wall; bindAd fills title, body and button text, then loads the cover image and
 * icon URLs into Fresco SimpleDraweeViews.
 */
package com.brinedor.speed.ad.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.speed.test.R;

public class FBWallAdView extends FrameLayout {

    RelativeLayout contentLayout;
    TextView titleView;
    TextView bodyView;
    SimpleDraweeView imageView;
    SimpleDraweeView iconView;
    Button ctaButton;

    public FBWallAdView(Context context) {
        super(context);
        initViews();
    }

    public void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_ad_wall, this, true);

        contentLayout = (RelativeLayout) findViewById(R.id.lin_ad_content);
        titleView = (TextView) findViewById(R.id.native_ad_title);
        bodyView = (TextView) findViewById(R.id.native_ad_body);
        imageView = (SimpleDraweeView) findViewById(R.id.native_ad_img);
        iconView = (SimpleDraweeView) findViewById(R.id.native_ad_icon);
        ctaButton = (Button) findViewById(R.id.native_ad_call_to_action);
    }

    /**
     * Each image is loaded only when the ad returns an Image with a non-empty URL; otherwise that
     * view keeps its earlier content. Because the card is reused for every FB ad, all three texts
     * are overwritten on each bind. Errors are logged, not thrown.
     */
    public void bindAd(NativeAd nativeAd) {
        try {

            ctaButton.setText(nativeAd.getAdCallToAction());
            titleView.setText(nativeAd.getAdTitle());
            bodyView.setText(nativeAd.getAdBody());

            //加载大图
            NativeAd.Image coverImage = nativeAd.getAdCoverImage();
            if (coverImage != null && !TextUtils.isEmpty(coverImage.getUrl())) {
                Uri uri = Uri.parse(coverImage.getUrl());
                imageView.setImageURI(uri);
            }
            //加载图标
            NativeAd.Image adIcon = nativeAd.getAdIcon();
            if (adIcon != null && !TextUtils.isEmpty(adIcon.getUrl())) {
                Uri uri = Uri.parse(adIcon.getUrl());
                iconView.setImageURI(uri);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
