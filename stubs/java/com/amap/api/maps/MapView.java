// Plain stand-in of AMap's MapView for this build (AMap draws through native libraries that can't run here):
// a plain coloured view with a grid that follows the camera; each marker is a clickable ImageView placed on it.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.List;

/**
 * Draws no map tiles, only a background and a grid that shifts with the camera, and lays each
 * marker's view out at its Web Mercator offset from the camera target.
 */
public class MapView extends FrameLayout {
    private final AMap map;
    private final Paint gridPaint = new Paint();

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        map = new AMap(this);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xEE, 0xEB, 0xE0));
        gridPaint.setColor(Color.rgb(0xD6, 0xD2, 0xC4));
        gridPaint.setStrokeWidth(2);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * These lifecycle calls do nothing here and only onDestroy acts, turning the location layer
     * off; AMap's MapView needs them to create, pause and free its map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        map.destroy();
    }

    /** Web Mercator position of a point in pixels of the whole world at the camera's zoom. */
    private double[] world(LatLng p, float zoom) {
        double size = 256 * getResources().getDisplayMetrics().density * Math.pow(2, zoom);
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, p.latitude))));
        double x = (p.longitude + 180) / 360 * size;
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
        return new double[]{x, y};
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        CameraPosition camera = map.getCamera();
        double[] c = world(camera.target, camera.zoom);
        List<Marker> markers = map.getMarkers();
        for (Marker marker : markers) {
            double[] p = world(marker.getPosition(), camera.zoom);
            marker.place((int) Math.round(getWidth() / 2.0 + p[0] - c[0]), (int) Math.round(getHeight() / 2.0 + p[1] - c[1]));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CameraPosition camera = map.getCamera();
        double[] c = world(camera.target, camera.zoom);
        float step = 64 * getResources().getDisplayMetrics().density;
        float x0 = (float) ((getWidth() / 2.0 - c[0]) % step);
        float y0 = (float) ((getHeight() / 2.0 - c[1]) % step);
        for (float x = x0; x < getWidth(); x += step) {
            canvas.drawLine(x, 0, x, getHeight(), gridPaint);
        }
        for (float y = y0; y < getHeight(); y += step) {
            canvas.drawLine(0, y, getWidth(), y, gridPaint);
        }
    }
}
