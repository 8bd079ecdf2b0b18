// Stands in for the DU ad SDK's native ad (com.duapps.ad.e, named as the app calls it), which is not
// a public package. There is no ad server: c() (load) answers "no fill" through the listener's
// a(e, a_2) on the main looper, unless a test gave the next ad with deliverNext; then that ad is
// delivered through a(e). A click on the view registered with a(View) reaches the listener's b(e).
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class e {

    private static final Queue<String[]> nextAds = new ConcurrentLinkedQueue<>();

    /** For tests: the next load of an e delivers an ad with these fields. */
    public static void deliverNext(String title, String body, String callToAction, String iconUrl, String imageUrl) {
        nextAds.add(new String[]{title, body, callToAction, iconUrl, imageUrl});
    }

    private c_2 listener;
    /** title, body, call to action, icon URL, image URL; null until an ad is delivered. */
    private String[] fields;
    private View registeredView;

    public e(Context context, int pid) {
    }

    /** Sets the listener. */
    public void a(c_2 listener) {
        this.listener = listener;
    }

    /** Loads an ad. */
    public void c() {
        final String[] next = nextAds.poll();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fields = next;
                if (listener == null) {
                    return;
                }
                if (next == null) {
                    listener.a(e.this, a_2.NO_FILL);
                } else {
                    listener.a(e.this);
                }
            }
        });
    }

    /** Whether an ad is loaded. */
    public boolean a() {
        return fields != null;
    }

    /** Title. */
    public String d() {
        return fields == null ? null : fields[0];
    }

    /** Body. */
    public String e() {
        return fields == null ? null : fields[1];
    }

    /** Icon URL. */
    public String f() {
        return fields == null ? null : fields[3];
    }

    /** Large image URL. */
    public String g() {
        return fields == null ? null : fields[4];
    }

    /** Call to action. */
    public String h() {
        return fields == null ? null : fields[2];
    }

    /** Registers the view whose clicks count as ad clicks. */
    public void a(View view) {
        registeredView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.b(e.this);
                }
            }
        });
    }

    /** Unregisters the view. */
    public void b() {
        if (registeredView != null) {
            registeredView.setOnClickListener(null);
            registeredView = null;
        }
    }
}
