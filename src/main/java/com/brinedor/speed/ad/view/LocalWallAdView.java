package com.brinedor.speed.ad.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.speed.test.R;

public class LocalWallAdView extends FrameLayout {

    RelativeLayout contentLayout;
    TextView titleView;
    TextView bodyView;
    SimpleDraweeView imageView;
    SimpleDraweeView iconView;
    Button ctaButton;

    public LocalWallAdView(Context context) {
        super(context);
        initViews();
    }

    public void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_adlocal_wall, this, true);

        contentLayout = (RelativeLayout) findViewById(R.id.lin_ad_content);
        titleView = (TextView) findViewById(R.id.native_ad_title);
        bodyView = (TextView) findViewById(R.id.native_ad_body);
        imageView = (SimpleDraweeView) findViewById(R.id.native_ad_img);
        iconView = (SimpleDraweeView) findViewById(R.id.native_ad_icon);
        ctaButton = (Button) findViewById(R.id.native_ad_call_to_action);

    }

    /**
     * Null or empty text is skipped so the layout's default stays; the body and button setters
     * keep the same rule.
     */
    public void setNativeAdTitle(String title) {
        if (titleView != null && !TextUtils.isEmpty(title))
            titleView.setText(title);
    }

    public void setNativeAdBody(String body) {
        if (bodyView != null && !TextUtils.isEmpty(body))
            bodyView.setText(body);
    }

    public void setNativeAdCallToAction(String cta) {
        if (ctaButton != null && !TextUtils.isEmpty(cta))
            ctaButton.setText(cta);
    }

    public void setIcon(int id) {
        try {
            Uri uri = Uri.parse("res:///" + id);
            iconView.setImageURI(uri);
        } catch (Throwable e) {

        }
    }

    /**
     * Works like setIcon but targets the large image view; errors are swallowed in the same way.
     */
    public void setImg(int id) {
        try {
            Uri uri = Uri.parse("res:///" + id);
            imageView.setImageURI(uri);
        } catch (Throwable e) {

        }
    }
}
