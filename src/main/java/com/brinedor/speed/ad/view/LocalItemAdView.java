/*
 * List-item card for a local promotion with no ad object behind it. initViews inflates
 * view_ad_item, and setters fill the title, body, button text and icon directly.
 */
package com.brinedor.speed.ad.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinedor.speed.test.R;

public class LocalItemAdView extends FrameLayout {

    RelativeLayout contentLayout;
    TextView titleView;
    TextView bodyView;
    ImageView iconView;
    Button ctaButton;

    public LocalItemAdView(Context context) {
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
     * Null or empty text is ignored and the layout's own text stays; the body and call-to-action
     * setters follow the same rule.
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

    public void setNativeAdIcon(int id) {
        try {
            Uri uri = Uri.parse("res:///" + id);
            iconView.setImageURI(uri);
        } catch (Throwable e) {

        }
    }


}
