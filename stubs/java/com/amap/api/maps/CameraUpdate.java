// Plain stand-in of AMap's CameraUpdate for this build: a change that the stand-in AMap applies to its camera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final float zoomBy;

    CameraUpdate(LatLng target, float zoom, float zoomBy) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }

    CameraPosition applyTo(CameraPosition current) {
        LatLng t = target != null ? target : current.target;
        float z = zoom > 0 ? zoom : current.zoom + zoomBy;
        return new CameraPosition(t, Math.max(3, Math.min(19, z)));
    }
}
