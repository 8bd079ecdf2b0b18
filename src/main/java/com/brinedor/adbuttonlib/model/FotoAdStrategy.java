/*
 * Fetches the ad-button item list over HTTP on a background thread, parses it with Gson into this
 * class's items field, and passes the list to the application's TAdButtonGroup, which applies it
 * on the UI thread. A static marker limits the fetch to one per application context.
 */
package com.brinedor.adbuttonlib.model;

import android.content.Context;
import android.util.Log;

import com.brinedor.adbuttonlib.AdItem;
import com.brinedor.adbuttonlib.TAdButtonGroup;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * The ad-button strategy: the items the ad buttons show, from the ad-button server
 * ({"items":[{"title","url","icon"},…]}).
 */
public class FotoAdStrategy {

    private static final String TAG = "FotoAdStrategy";
    private static final String STRATEGY_URL = "http://strategy.adbutton.example/adbutton/strategy.json";

    /** The application the strategy was last loaded for: it loads once per start of the app. */
    private static Context loadedFor;

    private List<AdItem> items;

    /**
     * Loads the strategy in the background, once per start of the app, and hands its items to the
     * app's button group. A failed load leaves the buttons empty.
     */
    public static void loadStrategyOnceOnStartRemoved(Context context) {
        final Context appContext = context.getApplicationContext();
        if (loadedFor == appContext) {
            return;
        }
        // Marked before the thread starts, so a failed fetch is not retried while the same
        // application context lives.
        loadedFor = appContext;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(STRATEGY_URL).openConnection();
                    // Decoded as UTF-8 whatever the response headers say.
                    Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
                    FotoAdStrategy strategy = new Gson().fromJson(reader, FotoAdStrategy.class);
                    reader.close();
                    TAdButtonGroup.getInstance(appContext).setItems(strategy.items);
                } catch (Exception e) {
                    // Any failure, network or parsing, is only logged; setItems is not reached, so
                    // the group keeps the items it had.
                    Log.w(TAG, "strategy not loaded", e);
                }
            }
        }).start();
    }
}
