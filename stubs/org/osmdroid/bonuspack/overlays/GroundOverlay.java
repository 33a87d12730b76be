// Stand-in for OSMBonusPack's GroundOverlay (served only from JitPack, not Maven Central): only the
// members this app uses. The app only tests map overlays against this type, so it has no image to draw.
package org.osmdroid.bonuspack.overlays;

import android.content.Context;
import android.graphics.Canvas;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class GroundOverlay extends Overlay {

    public GroundOverlay(Context context) {
        super(context);
    }

    /**
     * Draws nothing; OSMBonusPack draws its image.
     */
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }
}
