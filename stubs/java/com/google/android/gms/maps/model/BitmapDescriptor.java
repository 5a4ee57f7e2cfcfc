// Stand-in for Google Play services maps (model): a marker icon, either a bitmap or a coloured
// default marker of the given hue.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }

    /** The icon as the map view draws it: the bitmap, or a dot of the marker's hue. */
    public Drawable toDrawable(Context context) {
        if (bitmap != null) return new BitmapDrawable(context.getResources(), bitmap);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.HSVToColor(new float[]{hue, 1f, 1f}));
        return dot;
    }
}
