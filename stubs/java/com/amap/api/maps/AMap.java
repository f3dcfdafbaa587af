// Plain stand-in of AMap's AMap for this build: keeps the camera, markers, listeners and the location layer
// that the app sets, and shows the markers on the stand-in MapView. Written from the app's calls.
package com.amap.api.maps;

import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public static final int LOCATION_TYPE_LOCATE = 1;

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<View> markerViews = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90865, 116.39751), 10);
    private int myLocationType;
    private LocationSource locationSource;
    private MyLocationStyle myLocationStyle;
    private boolean myLocationEnabled;
    private OnMarkerClickListener markerClickListener;
    private Marker myLocationMarker;

    private final LocationSource.OnLocationChangedListener locationListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (myLocationMarker != null) {
                removeMarker(myLocationMarker);
            }
            MarkerOptions options = new MarkerOptions().anchor(0.5f, 0.5f)
                    .position(new LatLng(location.getLatitude(), location.getLongitude()));
            if (myLocationStyle != null) {
                options.icon(myLocationStyle.getMyLocationIcon());
            }
            myLocationMarker = addMarker(options);
        }
    };

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationType(int type) {
        // The type is kept but never read, so fixes never move the camera here, unlike AMap's
        // locate type, which centres the map on the fix.
        myLocationType = type;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    /** With a location source set, true activates it (that starts the first fix), false deactivates it. */
    public void setMyLocationEnabled(boolean enabled) {
        if (locationSource != null && enabled != myLocationEnabled) {
            if (enabled) {
                locationSource.activate(locationListener);
            } else {
                locationSource.deactivate();
            }
        }
        myLocationEnabled = enabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
        mapView.requestLayout();
        mapView.invalidate();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** The stand-in does not animate: the camera moves at once and the callback finishes. */
    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        ImageView view = new ImageView(mapView.getContext());
        mapView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        final Marker marker = new Marker(options, view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener != null) {
                    // The listener's boolean is ignored here, whereas AMap, on false, still runs
                    // its default reaction to the tap.
                    markerClickListener.onMarkerClick(marker);
                }
            }
        });
        markers.add(marker);
        markerViews.add(view);
        return marker;
    }

    /** Removes every marker, the location icon included. */
    public void clear() {
        for (View view : markerViews) {
            mapView.removeView(view);
        }
        markers.clear();
        markerViews.clear();
        myLocationMarker = null;
    }

    private void removeMarker(Marker marker) {
        int i = markers.indexOf(marker);
        if (i >= 0) {
            markers.remove(i);
            mapView.removeView(markerViews.remove(i));
        }
    }

    CameraPosition getCamera() {
        return camera;
    }

    List<Marker> getMarkers() {
        return markers;
    }

    void destroy() {
        setMyLocationEnabled(false);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();
    }
}
