/* Stand-in for play-services-location's LocationServices: the fused provider is Google Play services' (see FusedLocationProviderClient). */
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    private LocationServices() {}

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
