/*
 * Adds to SubjectInfoView the button bar found after inflation, passing the listener to it and
 * making this form the view the buttons read from.
 */
package com.lanromex.petition.views;

import android.content.Context;
import android.util.AttributeSet;

import com.lanromex.petition.R;

/**
 * The contact-info form (root of default_subject_info) with its bar of action buttons, which read
 * the subject from this form.
 */
public class SubjectInfoViewWithButtons extends SubjectInfoView implements SubjectInfoViewWithButtonsInterface {

    private SubjectInformationButtons buttons;

    public SubjectInfoViewWithButtons(Context context) {
        super(context);
    }

    public SubjectInfoViewWithButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubjectInfoViewWithButtons(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        buttons = (SubjectInformationButtons) findViewById(R.id.subject_information_buttons);
    }

    @Override
    public void setViewListener(SubjectInformationButtons.ViewListener viewListener) {
        // The listener and the enclosing view are set together, and only after inflation, because
        // buttons is null until onFinishInflate has run.
        buttons.setViewListener(viewListener);
        buttons.setEnclosingView(this);
    }

    @Override
    public void setPasswordProtectDefault(String password) {
        // The default protection reuses the inherited password protection.
        setPasswordProtect(password);
    }
}
