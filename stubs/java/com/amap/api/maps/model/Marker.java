// Plain stand-in of AMap's Marker for this build: a marker is an ImageView on the stand-in map.
package com.amap.api.maps.model;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

public class Marker {
    private final MarkerOptions options;
    private final ImageView view;
    private Object object;

    /** Made by the stand-in AMap when a marker is added; the view is already on the map. */
    public Marker(MarkerOptions options, ImageView view) {
        this.options = options;
        this.view = view;
        view.setContentDescription(options.title);
        showIcon(options.icon);
    }

    public LatLng getPosition() {
        return options.position;
    }

    /** Lays the marker's view out so that its anchor sits on the screen point (x, y). */
    public void place(int x, int y) {
        int left = x - Math.round(view.getMeasuredWidth() * options.anchorU);
        int top = y - Math.round(view.getMeasuredHeight() * options.anchorV);
        view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public void setIcon(BitmapDescriptor icon) {
        options.icon = icon;
        showIcon(icon);
    }

    private void showIcon(BitmapDescriptor icon) {
        if (icon != null) {
            view.setImageResource(icon.resId);
        } else {
            // no icon given: a plain red dot
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.RED);
            int size = Math.round(16 * view.getResources().getDisplayMetrics().density);
            dot.setSize(size, size);
            view.setImageDrawable(dot);
        }
    }
}
