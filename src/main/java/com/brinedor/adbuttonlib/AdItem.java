/*
 * Holds one ad's title, link and icon address; Gson fills the private fields by name from the JSON
 * keys title, url and icon.
 */
package com.brinedor.adbuttonlib;

/**
 * One ad of the ad-button strategy, as the strategy server sends it: the title shown beside the
 * button, the link a tap opens and the icon the button shows.
 */
public class AdItem {

    private String title;
    private String url;
    private String icon;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }
}
