package com.lanromex.petition.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Base of the app's screen views that are laid out as a RelativeLayout.
 */
public class BaseRelativeLayout extends RelativeLayout {

    /**
     * Inflation from XML calls the (Context, AttributeSet) constructor; the others serve code and
     * styles.
     */
    public BaseRelativeLayout(Context context) {
        super(context);
    }

    public BaseRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
