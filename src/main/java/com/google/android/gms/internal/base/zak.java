/*
 * Caches drawables under object keys, passing 10 as the base cache's bound.
 */
package com.google.android.gms.internal.base;

import android.graphics.drawable.Drawable;

import unnamed.BoundedCache;

public final class zak extends BoundedCache<Object, Drawable> {

    public zak() {
        super(10);
    }
}
