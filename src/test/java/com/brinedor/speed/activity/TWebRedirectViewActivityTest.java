/*
 * Checks how TWebRedirectViewActivity handles its WebView. It loads the URL given in the
 * webUriString extra and lets an ordinary http link load inside the WebView. A market: link is
 * handed to an ACTION_VIEW intent, and the activity then finishes. Without the extra it finishes
 * straight away.
 */
package com.brinedor.speed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.brinedor.speed.test.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class TWebRedirectViewActivityTest {

    @Test
    public void loadsTheUrlThenHandsAMarketLinkOnAndCloses() {
        TWebRedirectViewActivity activity = Robolectric.buildActivity(TWebRedirectViewActivity.class,
                new Intent().putExtra("webUriString", "http://www.batterysaver.example/")).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.web_brower);
        ShadowWebView shadowWebView = shadowOf(webView);
        assertEquals("http://www.batterysaver.example/", shadowWebView.getLastLoadedUrl());

        // false means the WebView keeps loading the page itself, and the activity stays open.
        assertFalse(shadowWebView.getWebViewClient().shouldOverrideUrlLoading(webView, "http://www.batterysaver.example/next"));
        assertFalse(activity.isFinishing());

        // true means the client took the link over: it started the view intent and finished the
        // activity.
        assertTrue(shadowWebView.getWebViewClient().shouldOverrideUrlLoading(webView, "market://details?id=com.example.cleaner"));
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.cleaner", market.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closesAtOnceWithoutAUrl() {
        assertTrue(Robolectric.buildActivity(TWebRedirectViewActivity.class).setup().get().isFinishing());
    }
}
