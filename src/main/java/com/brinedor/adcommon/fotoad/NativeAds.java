/*
 * Wraps the answer's data array; Gson leaves data null when the key is absent and empty for [].
 */
package com.brinedor.adcommon.fotoad;

import java.io.Serializable;
import java.util.List;

/**
 * The promotion server's answer: {"data": [ad, ...]}.
 */
public class NativeAds implements Serializable {
    private List<NativeAd> data;

    public List<NativeAd> getData() {
        return data;
    }
}
