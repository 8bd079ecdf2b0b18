/*
 * Image view that displays the icon of the AdItem its group last assigned, loading it through
 * Picasso, and reports each assignment to an optional listener.
 */
package com.brinedor.adbuttonlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * An ad button: shows the icon of the item its group gives it. A tap is handled by the group the
 * button was added to.
 */
public class TAdButton extends ImageView {

    private OnAdLoadListener adListener;
    private AdItem adItem;

    public TAdButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the listener of the slot {@code idx}. Its callbacks carry the slot the group filled,
     * which is not always {@code idx} (a button added at another slot too), so the listener checks it.
     */
    public void setAdListener(int idx, OnAdLoadListener listener) {
        // One listener per button; a later call replaces the earlier one.
        adListener = listener;
    }

    /** Shows the item the group gives this button for {@code slot} and tells the listener. */
    void setAdItem(int slot, AdItem item) {
        // The item is stored before the icon loads, so a tap during the load already opens the new
        // item's link.
        adItem = item;
        Picasso.with(getContext()).load(item.getIcon()).into(this);
        if (adListener != null) {
            // Runs on every refresh, so also on every rotation tick, even when the item is
            // unchanged.
            adListener.onAdLoaded(slot, item);
        }
    }

    AdItem getAdItem() {
        return adItem;
    }

    public interface OnAdLoadListener {
        void onAdLoaded(int idx, AdItem item);
    }
}
