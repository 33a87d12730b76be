/*
 * Shows a take-picture button and a preview of the photo for a picture question. The button only
 * signals the ViewListener, and whoever takes the photo hands it back through setPicture. The
 * preview is looked up in onFinishInflate, so reset and setPicture work only on a view inflated
 * from its layout.
 */
package com.lanromex.petition.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanromex.petition.R;

/**
 * A picture question: a button that asks the ViewListener to take a photo, and the photo taken.
 */
public class PictureQuestionView extends LinearLayout {

    public interface ViewListener {
        void onTakePicture();
    }

    private ImageView picturePreview;
    private ViewListener listener;

    public PictureQuestionView(Context context) {
        super(context);
    }

    public PictureQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PictureQuestionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setViewListener(ViewListener listener) {
        this.listener = listener;
    }

    /**
     * Removes the shown photo.
     */
    public void reset() {
        // Clearing the drawable as well as hiding the view drops the reference to the old bitmap.
        picturePreview.setImageDrawable(null);
        picturePreview.setVisibility(View.GONE);
    }

    public void setPicture(Bitmap picture) {
        picturePreview.setImageBitmap(picture);
        picturePreview.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        picturePreview = (ImageView) findViewById(R.id.picture_preview);

        Button takePictureButton = (Button) findViewById(R.id.take_picture_button);
        takePictureButton.setOnClickListener(view -> {
            // With no listener set, a tap does nothing.
            if (listener != null) {
                listener.onTakePicture();
            }
        });
    }
}
