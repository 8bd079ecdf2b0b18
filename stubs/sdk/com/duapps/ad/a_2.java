// Stands in for the DU ad SDK's load error (com.duapps.ad.a_2, named as the app calls it). The
// stand-in ad gives only one error: no ad to deliver.
package com.duapps.ad;

public class a_2 {

    public static final a_2 NO_FILL = new a_2();

    private a_2() {
    }
}
