/*
 * Subclasses ResourceCache for Object keys and Drawable values, passing 10 to its constructor.
 */
package com.google.android.gms.internal.base;

import android.graphics.drawable.Drawable;

import o.ResourceCache;

public final class zak extends ResourceCache<Object, Drawable>
{

    public zak()
    {
        super(10);
    }
}
