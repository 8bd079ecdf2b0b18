// Stands in for Facebook Audience Network's com.facebook.ads.AdError. The stand-in ads give only
// one error: no ad to deliver.
package com.facebook.ads;

public class AdError {

    public static final AdError NO_FILL = new AdError();

    private AdError() {
    }
}
