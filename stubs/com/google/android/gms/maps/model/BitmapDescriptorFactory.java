/* Stand-in for the Maps SDK's BitmapDescriptorFactory, with the hues this app uses. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    public static final float HUE_RED = 0f;
    public static final float HUE_ORANGE = 30f;
    public static final float HUE_GREEN = 120f;
    public static final float HUE_BLUE = 240f;

    private BitmapDescriptorFactory() {}

    /**
     * Works before maps initialise, unlike the SDK, which throws.
     */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(null, hue);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image, -1f);
    }
}
