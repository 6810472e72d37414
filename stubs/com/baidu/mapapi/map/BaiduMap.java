// Stand-in for the Baidu map SDK: the map shown by a MapView. It keeps the overlays added and the
// current map status, and has its MapView redrawn when they change.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final MapView view;
    final List<Overlay> overlays = new ArrayList<Overlay>();
    MapStatus status;

    BaiduMap(MapView view) {
        this.view = view;
    }

    /** Adds an overlay (e.g. a marker) and returns it. */
    public Overlay addOverlay(OverlayOptions options) {
        // This is a plain Overlay even for MarkerOptions, where the Baidu SDK returns a Marker.
        Overlay overlay = new Overlay(options);
        overlays.add(overlay);
        view.invalidate();
        return overlay;
    }

    /** Moves the map to the status of the update. */
    public void setMapStatus(MapStatusUpdate update) {
        status = update.status;
        view.invalidate();
    }
}
