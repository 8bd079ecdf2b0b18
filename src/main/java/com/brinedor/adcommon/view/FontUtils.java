/*
 * Loads the four Roboto weights from the app's assets. Each typeface is created on its first
 * request and kept in a static map for the life of the process, so later calls get the same
 * Typeface object.
 */
package com.brinedor.adcommon.view;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * The Roboto typefaces from assets/fonts, each loaded once.
 */
public class FontUtils {
    /**
     * Keyed by asset file name and filled lazily; entries are never removed.
     */
    private static final Map<String, Typeface> typefaces = new HashMap<>();

    /**
     * The context is needed only on the first load of a file; after that the cached object is
     * returned and the context is not used.
     */
    private static Typeface getTypeface(Context context, String fileName) {
        Typeface typeface = typefaces.get(fileName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fileName);
            typefaces.put(fileName, typeface);
        }
        return typeface;
    }

    public static Typeface getRobotoRegular(Context context) {
        return getTypeface(context, "Roboto-Regular.ttf");
    }

    public static Typeface getRobotoLight(Context context) {
        return getTypeface(context, "Roboto-Light.ttf");
    }

    public static Typeface getRobotoMedium(Context context) {
        return getTypeface(context, "Roboto-Medium.ttf");
    }

    public static Typeface getRobotoBold(Context context) {
        return getTypeface(context, "Roboto-Bold.ttf");
    }
}
