package com.lanromex.petition.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Holds the DatePicker (R.id.dp) of a date question; QuestionAnswersView reads the date from it.
 */
public class DatePickerQuestionView extends LinearLayout {

    /**
     * The two- and three-argument constructors let the view be inflated from layouts; this one
     * serves code.
     */
    public DatePickerQuestionView(Context context) {
        super(context);
    }

    public DatePickerQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DatePickerQuestionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
