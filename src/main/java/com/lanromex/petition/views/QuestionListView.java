/*
 * A plain LinearLayout that holds question views and adds nothing beyond its constructors, so
 * orientation and children come from its layout or its caller.
 */
package com.lanromex.petition.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A vertical list of question views.
 */
public class QuestionListView extends LinearLayout {

    public QuestionListView(Context context) {
        super(context);
    }

    public QuestionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
