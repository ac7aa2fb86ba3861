/* Stand-in for the Firestore SDK's GeoPoint: a latitude and longitude stored in a document. */
package com.google.firebase.firestore;

public class GeoPoint {
    private final double latitude;
    private final double longitude;

    /**
     * No range check or equals here, unlike the SDK's GeoPoint.
     */
    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
