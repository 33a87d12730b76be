// Stand-in for the Manatee Works barcode scanner SDK (not on Maven Central): only the members this app calls.
package com.manateeworks.cameraDemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The SDK's camera scanning screen. Without the native decoder nothing can be scanned, so it
 * returns at once, cancelled and without a "BARCODE_KEY" result.
 */
public class ActivityCapture extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }
}
