/* Stand-in for the Maps SDK's Marker, kept by the GoogleMap stand-in until removed; getIcon is the stand-in's own. */
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {
    private final String title;
    private final BitmapDescriptor icon;
    private final Consumer<Marker> remover;
    private LatLng position;
    private Object tag;

    public Marker(MarkerOptions options, Consumer<Marker> remover) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.icon = options.getIcon();
        this.remover = remover;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        remover.accept(this);
    }
}
