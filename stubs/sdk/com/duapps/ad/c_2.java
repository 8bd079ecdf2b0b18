// Stands in for the DU ad SDK's ad listener (com.duapps.ad.c_2, named as the app calls it).
package com.duapps.ad;

public interface c_2 {

    /** The ad failed to load. */
    void a(e ad, a_2 error);

    /** The ad loaded. */
    void a(e ad);

    /** The ad was clicked. */
    void b(e ad);
}
