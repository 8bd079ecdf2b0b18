package com.brinedor.speed.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brinedor.speed.util.AppUtils;
import com.brinedor.speed.test.R;
import com.brinedor.speed.view.CircleCanvas;

//网页重定向View
public class TWebRedirectViewActivity extends FullscreenActivity {

    private WebView webView;
    private String url = "";

    private CircleCanvas waitCircle;

    private ScaleAnimation pulseAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browse);
        waitCircle = (CircleCanvas)findViewById(R.id.circle_wait);
        initWebView();

        startWaitAnimation();

    }

    /**
     * Counts animation repeats so the circle's colour changes once per full shrink-and-grow cycle.
     */
    private int animationRepeatCount = 0;

    private void startWaitAnimation() {

        // Shrinks the circle from full size to a tenth of it around its centre. With the REVERSE
        // mode and INFINITE count below, it grows back and repeats, each direction taking one
        // second.
        pulseAnimation = new ScaleAnimation(1.0f, 0.1f, 1.0f, 0.1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        pulseAnimation.setRepeatCount(Animation.INFINITE);
        pulseAnimation.setDuration(1000);
        pulseAnimation.setRepeatMode(Animation.REVERSE);
        pulseAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                animationRepeatCount+=1;
                // onAnimationRepeat fires at every change of direction. Acting only on odd counts
                // changes the colour every two seconds, each time the circle starts growing again.
                if ((animationRepeatCount %2) != 0) {
                    waitCircle.nextColor();
                }

            }
        });
        waitCircle.startAnimation(pulseAnimation);

    }


    private void initWebView() {

        webView = (WebView)findViewById(R.id.web_brower);


        webView.setBackgroundColor(Color.TRANSPARENT);
        // Clearing the cache, disk files included, makes each visit fetch the page again.
        webView.clearCache(true);
        WebSettings settings = webView.getSettings();
        if (settings != null) {
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setAllowFileAccess(true);
            settings.setBuiltInZoomControls(false);
            settings.setSupportZoom(false);
        }


        // The client is set before loadUrl so that the first navigation already passes through it.
        webView.setWebViewClient(new RedirectWebViewClient());

        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("webUriString");
            // A null or empty extra finishes the activity at once, without loading anything.
            if (!TextUtils.isEmpty(url)) {

                webView.loadUrl(url);
            } else {
                finish();
            }

        } else {
            finish();
        }

    }




    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit animation, and must come after super, which finishes the
        // activity.
        overridePendingTransition(R.anim.hold, R.anim.fade_out);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Errors here are ignored so that teardown still completes.
        try {
            waitCircle.clearAnimation();
            if (null!=pulseAnimation) {

                pulseAnimation.cancel();
                pulseAnimation = null;
            }
        } catch (Throwable excp) {

        }
    }

    class RedirectWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {


            Log.v("TWebViewActivity", "TWebViewActivity onPageStarted url:" + url);

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {

            // Cancelling stops the load of any page whose certificate fails its checks.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v("TWebViewActivity", "TWebViewActivity shouldOverrideUrlLoading url:" + url);
            // Returning false lets the WebView load the link itself; true means the link was
            // handled elsewhere.
            boolean marketUrl = false;

            if ((!TextUtils.isEmpty(url)) & url.startsWith("market://")) {
                // Open market links in the Play Store when it is installed, otherwise via any viewer
                if (AppUtils.isPackageInstalled(TWebRedirectViewActivity.this, "com.android.vending")) {
                    try {
                        AppUtils.openInGooglePlay(url, getApplicationContext());
                    } catch (Exception e) {
                    }

                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse(url)));
                    } catch (Exception e) {
                    }
                }



                marketUrl = true;


                // The activity closes after handing off a market link even if opening it failed,
                // because launch errors are ignored.
                finish();


            }

            return marketUrl;
        }
    }

}
