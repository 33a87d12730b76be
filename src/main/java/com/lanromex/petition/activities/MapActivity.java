/*
 * Builds a map the user can pan and zoom. Its tiles come from Bing when the script property
 * EnableBingMaps is set, and otherwise from MapTiler with a key read from the app manifest. The
 * petition's polygon points are parsed from JSON into a closed outline drawn as a translucent red
 * overlay, and a GPS overlay marks the device's position. The map starts at zoom 12, centred on
 * the last known location, else on the first polygon point. Location tracking runs only between
 * onResume and onPause.
 */
package com.lanromex.petition.activities;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;

import com.lanromex.petition.R;
import com.lanromex.petition.utils.LocationProcessor;

import org.json.JSONArray;
import org.json.JSONException;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.tilesource.bing.BingMapTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * Map of the campaign area (the petition's polygon) around the canvasser's position, opened from
 * the "show map" menu item.
 */
public class MapActivity extends BasePetitionActivity {

    private MapView mapView;
    private MyLocationNewOverlay myLocationOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity);
        mapView = (MapView) findViewById(R.id.campaign_map);
        mapView.setBuiltInZoomControls(true);
        mapView.setMultiTouchControls(true);
        if (getGlobalData().getScriptBooleanProperty("EnableBingMaps")) {
            // retrieveBingKey reads the Bing key from the application's manifest metadata before
            // the tile source is created.
            BingMapTileSource.retrieveBingKey(getApplicationContext());
            mapView.setTileSource(new BingMapTileSource(null));
        } else {
            mapView.setTileSource(new OnlineTileSourceBase("Streets", 9, 18, 256, ".png",
                    new String[]{"https://api.maptiler.com/maps/streets/"}) {
                @Override
                public String getTileURLString(MapTile aTile) {
                    // Joins the base URL, zoom, x, y, the ".png" ending given to the constructor,
                    // and the key. For example, zoom 12, x 5, y 7 gives the base followed by
                    // 12/5/7.png?key= and the key.
                    return getBaseUrl() + aTile.getZoomLevel() + "/" + aTile.getX() + "/" + aTile.getY() + mImageFilenameEnding + "?key=" + getCloudMapTilerKey();
                }
            });
        }

        List<GeoPoint> area = getCampaignArea();
        if (!area.isEmpty()) {
            Polygon polygon = new Polygon();
            // Alpha 15 of 255 keeps the fill nearly transparent (about 6%), while the stroke at 75
            // (about 29%) stays visible over the streets.
            polygon.setFillColor(Color.argb(15, 255, 0, 0));
            polygon.setStrokeWidth(5);
            polygon.setStrokeColor(Color.argb(75, 255, 0, 0));
            polygon.setPoints(area);
            mapView.getOverlays().add(polygon);
        }
        myLocationOverlay = new MyLocationNewOverlay(new GpsMyLocationProvider(getApplicationContext()), mapView);
        mapView.getOverlays().add(myLocationOverlay);

        Location location = LocationProcessor.getLastKnownLocation(this);
        // The centre falls back from the device's last position to the first polygon point; with
        // neither, only the zoom is set.
        mapView.getController().setZoom(12);
        if (location != null) {
            mapView.getController().setCenter(new GeoPoint(location.getLatitude(), location.getLongitude()));
        } else if (!area.isEmpty()) {
            mapView.getController().setCenter(area.get(0));
        }
    }

    /**
     * The petition's polygon points (JSON [{"latitude": "..", "longitude": ".."}]), closed; empty
     * when the petition has none.
     */
    private List<GeoPoint> getCampaignArea() {
        List<GeoPoint> points = new ArrayList<GeoPoint>();
        String polygonPoints = getPetition().getPolygonPoints();
        if (polygonPoints == null || polygonPoints.isEmpty()) {
            return points;
        }
        try {
            JSONArray array = new JSONArray(polygonPoints);
            for (int i = 0; i < array.length(); i++) {
                points.add(new GeoPoint(Double.parseDouble(array.getJSONObject(i).getString("latitude")),
                        Double.parseDouble(array.getJSONObject(i).getString("longitude"))));
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            // Any bad entry drops the whole area rather than leaving a partial polygon, so
            // onCreate then adds no polygon overlay.
            points.clear();
        }
        if (!points.isEmpty()) {
            // Repeats the first point to close the outline: three parsed points become four,
            // ending where they began.
            points.add(points.get(0));
        }
        return points;
    }

    private String getCloudMapTilerKey() {
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // Returns the empty default when the manifest has no meta-data bundle or no
            // CLOUD_MAPTILER_KEY entry.
            return ai.metaData == null ? "" : ai.metaData.getString("CLOUD_MAPTILER_KEY", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // GPS updates are enabled only while the screen is visible and are switched off again in
        // onPause.
        myLocationOverlay.enableMyLocation();
    }

    @Override
    public void onPause() {
        super.onPause();
        myLocationOverlay.disableMyLocation();
    }
}
