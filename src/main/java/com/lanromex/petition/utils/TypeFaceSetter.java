package com.lanromex.petition.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Gives every text of a view tree the Roboto family (the platform's sans-serif), keeping each
 * text's bold/italic style.
 */
public class TypeFaceSetter {

    public static void setRobotoFont(Context context, View view) {
        // Covers TextView subclasses such as Button and EditText too.
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // A view without a typeface counts as NORMAL; bold and italic are carried over.
            int style = textView.getTypeface() == null ? Typeface.NORMAL : textView.getTypeface().getStyle();
            textView.setTypeface(Typeface.create("sans-serif", style));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Depth-first, so nested groups at any depth are reached.
                setRobotoFont(context, group.getChildAt(i));
            }
        }
    }
}
