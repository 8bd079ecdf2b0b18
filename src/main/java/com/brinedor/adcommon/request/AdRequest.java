/*
 * Immutable pair of type number and ad id; AdManager's TYPE_FACEBOOK 6 and TYPE_BAIDU 1 use the
 * same numbers.
 */
package com.brinedor.adcommon.request;

/**
 * One ad to request: the platform's type number (facebook 6, baidu 1, admob 5, pingstart 3,
 * altamob 4, promotion 0) and the ad id.
 */
public class AdRequest {
    private final int type;
    private final String id;

    public AdRequest(int type, String id) {
        this.type = type;
        this.id = id;
    }

    public int type() {
        return type;
    }

    public String getId() {
        return id;
    }
}
