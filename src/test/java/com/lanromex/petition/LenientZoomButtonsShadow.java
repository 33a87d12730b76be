package com.lanromex.petition;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

/** Robolectric's shadow skips the constructor, so osmdroid's MapView NPEs on the zoom controls: they do nothing here. */
@Implements(ZoomButtonsController.class)
public class LenientZoomButtonsShadow extends ShadowZoomButtonsController {
    /**
     * Each of these does nothing, so MapView can toggle its zoom controls without the state the
     * skipped constructor would set.
     */
    @Implementation
    protected void setZoomInEnabled(boolean enabled) {
    }

    @Implementation
    protected void setZoomOutEnabled(boolean enabled) {
    }

    @Implementation
    protected void setVisible(boolean visible) {
    }
}
