/*
 * Holds one promotion ad's name, body, action, image URL, package name and site URL, filled by
 * Gson from keys named like the fields. It is not the Facebook SDK's NativeAd that AbsNativeAd
 * imports, so code using both must qualify one.
 */
package com.brinedor.adcommon.fotoad;

import java.io.Serializable;

/**
 * One ad of the promotion server's answer.
 */
public class NativeAd implements Serializable {
    private String name;
    private String body;
    private String action;
    private String imageUrl;
    private String downloadPackageName;
    private String visitSiteUrl;

    public String getName() {
        return name;
    }

    public String getBody() {
        return body;
    }

    public String getAction() {
        return action;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDownloadPackageName() {
        return downloadPackageName;
    }

    public String getVisitSiteUrl() {
        return visitSiteUrl;
    }
}
