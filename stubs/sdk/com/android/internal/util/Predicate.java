// Stands in for the platform's hidden com.android.internal.util.Predicate, which Fresco's image
// pipeline names and android-all 35 no longer has (Fresco.initialize fails without it).
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
