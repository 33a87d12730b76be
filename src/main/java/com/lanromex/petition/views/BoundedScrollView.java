/*
 * Caps the height a parent can give this view by rewriting the height measure spec before
 * ScrollView measures itself.
 */
package com.lanromex.petition.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that is never taller than its maximum height (in pixels); 0 means no bound.
 */
public class BoundedScrollView extends ScrollView {

    /**
     * Measured in pixels. Zero or a negative value leaves the measure spec untouched.
     */
    private int maxHeight;

    public BoundedScrollView(Context context) {
        super(context);
    }

    public BoundedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoundedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        // Asks for a new layout so the new cap takes effect at the next measure pass.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            // With maxHeight 300: an offer of EXACTLY 500 becomes AT_MOST 300, UNSPECIFIED becomes
            // AT_MOST 300, and AT_MOST 200 or EXACTLY 200 is kept as it is.
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || size > maxHeight) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
