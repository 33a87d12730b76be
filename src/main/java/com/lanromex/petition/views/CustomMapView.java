package com.lanromex.petition.views;

import android.content.Context;
import android.util.AttributeSet;

import com.lanromex.petition.fragments.WalklistMapFragment;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

import java.util.List;

/**
 * Map of the walklist fragment. It keeps the points last shown, so that when its size changes
 * (rotation, split screen) the fragment fits the map to them again.
 */
public class CustomMapView extends MapView {
    /**
     * Without a fragment or points, a size change does not refit the map.
     */
    private WalklistMapFragment mapFragment;
    private List<GeoPoint> points;

    public CustomMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMapFragment(WalklistMapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    public void setPoints(List<GeoPoint> points) {
        this.points = points;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The new size is applied first, so the fragment fits the points to it.
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes, as before layout or while hidden, are skipped.
        if (mapFragment != null && points != null && w > 0 && h > 0) {
            mapFragment.zoomToEncompass(points);
        }
    }
}
