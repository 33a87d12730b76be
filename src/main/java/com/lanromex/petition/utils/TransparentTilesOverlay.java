/*
 * Draws map tiles through the normal osmdroid TilesOverlay path, but sets the alpha on each tile
 * drawable just before it is drawn.
 */
package com.lanromex.petition.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.views.overlay.TilesOverlay;

/**
 * Tiles overlay drawn with a fixed alpha (0-255), so the base map shows through it.
 */
public class TransparentTilesOverlay extends TilesOverlay {
    private final int alpha;

    public TransparentTilesOverlay(MapTileProviderBase tileProvider, Context context, int alpha) {
        super(tileProvider, context);
        this.alpha = alpha;
    }

    @Override
    protected void onTileReadyToDraw(Canvas canvas, Drawable tile, Rect tileRect) {
        // The alpha goes on the drawable itself and is set before super draws it; for example, 128
        // draws each tile about half opaque.
        tile.setAlpha(alpha);
        super.onTileReadyToDraw(canvas, tile, tileRect);
    }
}
