/*
 * Keeps the app's ad buttons keyed by slot and the strategy's item list, and maps each slot to an
 * item through a shared rotating offset. setItems swaps the list on the UI thread and resets the
 * offset, and refresh pushes the current mapping into every button. start posts a main-thread
 * runnable that bumps the offset and refreshes every five seconds until stop. Taps are resolved at
 * click time from the button's current item, so they follow the rotation.
 */
package com.brinedor.adbuttonlib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad buttons of the app, each at its slot. Slot s shows item (s + offset) of the strategy's
 * items; while started the offset moves on by one every few seconds, so the items rotate through
 * the slots. A tap on a button hands its item's URL to the URL listener.
 */
public class TAdButtonGroup {

    private static final long ROTATE_INTERVAL_MS = 5000L;

    private static TAdButtonGroup instance;

    private final Context context;
    /**
     * Bound to the main looper, so rotation ticks run on the main thread, the same thread setItems
     * posts its update to.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SparseArray<TAdButton> buttons = new SparseArray<TAdButton>();
    private List<AdItem> items = new ArrayList<AdItem>();
    private int offset = 0;
    private boolean started = false;
    private Activity activity;
    private OnUrlClickListener urlClickListener;

    private final Runnable rotation = new Runnable() {
        @Override
        public void run() {
            offset++;
            refresh();
            // Reposts itself after each tick; stop removes the pending post, which ends the chain.
            handler.postDelayed(this, ROTATE_INTERVAL_MS);
        }
    };

    private TAdButtonGroup(Context context) {
        this.context = context;
    }

    /** The group of the application {@code context} is part of (one per start of the app). */
    public static TAdButtonGroup getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A different application context gets a fresh group, without the buttons, items and
        // listener of the old one.
        if (instance == null || instance.context != appContext) {
            instance = new TAdButtonGroup(appContext);
        }
        return instance;
    }

    /** The activity whose UI thread takes the items loaded in the background. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** Puts {@code button} at {@code slot}, in place of the button there before. */
    public void addButton(final TAdButton button, int slot) {
        buttons.put(slot, button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, so the link follows whatever item the last refresh gave this
                // button.
                AdItem item = button.getAdItem();
                if (item != null && urlClickListener != null) {
                    urlClickListener.onUrlClick(item.getUrl());
                }
            }
        });
    }

    public void setOnUrlClickListener(OnUrlClickListener listener) {
        urlClickListener = listener;
    }

    /** Gives every slot its item now. Without items nothing changes. */
    public void refresh() {
        if (items.isEmpty()) {
            return;
        }
        for (int i = 0; i < buttons.size(); i++) {
            int slot = buttons.keyAt(i);
            // Example: slots 0, 1 and 2, two items, offset 3: slot 0 gets item 1, slot 1 gets item
            // 0, slot 2 gets item 1.
            buttons.valueAt(i).setAdItem(slot, items.get((slot + offset) % items.size()));
        }
    }

    /** Starts rotating the items; a second start while started changes nothing. */
    public void start() {
        // The flag keeps a second start from posting a second chain, which would double the
        // rotation speed.
        if (!started) {
            started = true;
            handler.postDelayed(rotation, ROTATE_INTERVAL_MS);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(rotation);
    }

    /** Takes the strategy's items (from any thread) on the activity's UI thread and shows them. */
    public void setItems(final List<AdItem> newItems) {
        // setActivity must have been called first; the change lands on a later UI-thread turn, not
        // before setItems returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                items = newItems;
                // Reset so that with a new list slot s first shows item s.
                offset = 0;
                refresh();
            }
        });
    }

    public interface OnUrlClickListener {
        void onUrlClick(String url);
    }
}
