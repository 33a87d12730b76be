// Stand-in for osmdroid-third-party's MyLocationOverlay wrapper (needs the Google Maps v1 add-on,
// not on Maven Central): the app only declares a field of this type.
package org.osmdroid.google.wrapper;

public class MyLocationOverlay {
}
