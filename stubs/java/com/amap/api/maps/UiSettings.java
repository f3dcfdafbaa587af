// Plain stand-in of AMap's UiSettings for this build: keeps what is set (the stand-in map draws no controls).
package com.amap.api.maps;

public class UiSettings {
    private int zoomPosition;
    private boolean scaleControlsEnabled;
    private boolean zoomControlsEnabled = true;

    public void setZoomPosition(int position) {
        zoomPosition = position;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControlsEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
