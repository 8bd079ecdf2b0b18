/*
 * String constants only; the numeric type each platform is requested with is listed in AdRequest,
 * not here.
 */
package com.brinedor.adcommon;

/**
 * Platform names as the ad config's "from" gives them (compared ignoring case), and the promotion
 * server's address.
 */
public class Constants {
    public static final String FROM_FACEBOOK = "facebook";
    public static final String FROM_BAIDU = "baidu";
    public static final String FROM_ADMOB = "admob";
    public static final String FROM_PINGSTART = "pingstart";
    public static final String FROM_ALTAMOB = "altamob";
    public static final String FROM_PROMOTION = "promotion";

    /**
     * Request address of the promotion server whose answer NativeAds models.
     */
    public static final String HTTP_URL_GET_PROMOTION = "http://ad.promotion.example/promotion/get";
}
