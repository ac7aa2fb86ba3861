/* Stand-in for the Maps SDK's Polyline, kept by the GoogleMap stand-in until removed. */
package com.google.android.gms.maps.model;

import java.util.List;
import java.util.function.Consumer;

public final class Polyline {
    private final PolylineOptions options;
    private final Consumer<Polyline> remover;

    public Polyline(PolylineOptions options, Consumer<Polyline> remover) {
        this.options = options;
        this.remover = remover;
    }

    public List<LatLng> getPoints() {
        return options.getPoints();
    }

    public int getColor() {
        return options.getColor();
    }

    public void remove() {
        remover.accept(this);
    }
}
