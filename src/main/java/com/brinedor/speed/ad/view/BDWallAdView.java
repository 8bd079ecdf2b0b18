/*
 * Full wall card for an ad of type e, used as the BD page in Ad2VPWifiWallView. initViews inflates
 * view_ad_bd_wall; bindAd fills title, body and button text, then loads the large image and the
 * icon from URL strings into Fresco SimpleDraweeViews.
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

import com.duapps.ad.e;
import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.speed.test.R;

public class BDWallAdView extends FrameLayout {

    RelativeLayout contentLayout;
    TextView titleView;
    TextView bodyView;
    SimpleDraweeView imageView;
    SimpleDraweeView iconView;
    Button ctaButton;

    public BDWallAdView(Context context) {
        super(context);
        initViews();
    }

    public void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_ad_bd_wall, this, true);

        contentLayout = (RelativeLayout) findViewById(R.id.lin_ad_content);
        titleView = (TextView) findViewById(R.id.native_ad_title);
        bodyView = (TextView) findViewById(R.id.native_ad_body);
        imageView = (SimpleDraweeView) findViewById(R.id.native_ad_img);
        iconView = (SimpleDraweeView) findViewById(R.id.native_ad_icon);
        ctaButton = (Button) findViewById(R.id.native_ad_call_to_action);
    }

    /**
     * The texts are set before the null checks, so a null ad throws at the first setText and is
     * caught, leaving every view unchanged. Each image is replaced only when the ad supplies a
     * non-empty URL; otherwise that view keeps what it already showed.
     */
    public void bindAd(e nativeAd) {
        try {

            ctaButton.setText(nativeAd.h());
            titleView.setText(nativeAd.d());
            bodyView.setText(nativeAd.e());

            //加载大图
            if (nativeAd != null && !TextUtils.isEmpty(nativeAd.g())) {
                Uri uri = Uri.parse(nativeAd.g());
                imageView.setImageURI(uri);
            }
            //加载图标
            if (nativeAd != null && !TextUtils.isEmpty(nativeAd.f())) {
                Uri uri = Uri.parse(nativeAd.f());
                iconView.setImageURI(uri);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
