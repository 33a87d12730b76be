package com.lanromex.petition.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanromex.petition.R;

/**
 * A box laid over the day view's hour list marking a busy span (root of R.layout.busy_box); the
 * subject's own appointment is shown the same way with its description.
 */
public class BusyBoxView extends LinearLayout {

    public BusyBoxView(Context context) {
        super(context);
    }

    public BusyBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Works only after R.layout.busy_box is inflated, since R.id.busy_box_description must already
     * be a child.
     */
    public void setDescription(String description) {
        ((TextView) findViewById(R.id.busy_box_description)).setText(description);
    }
}
