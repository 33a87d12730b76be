// Stand-in for the Android Image Cropper library (not on Maven Central): only the members this app calls.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The crop screen: shows the picture and a "Crop" button that returns it whole. Back cancels.
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        CharSequence title = getIntent().getCharSequenceExtra(CropImage.CROP_IMAGE_EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setImageURI(source);
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(v -> {
            Intent result = new Intent();
            // Returns the source Uri itself, whereas the library saves the cropped image to a new
            // file and returns that file's Uri.
            result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, source);
            setResult(RESULT_OK, result);
            finish();
        });
        layout.addView(crop);
        layout.addView(image);
        setContentView(layout);
    }
}
