/*
 * A bar of interview buttons that forwards each click to a ViewListener. The end and next buttons
 * read a fresh Subject from the enclosing SubjectInfoView at click time. Both setViewListener and
 * setEnclosingView must therefore be called before those buttons are used, while the other buttons
 * need only the listener.
 */
package com.lanromex.petition.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lanromex.petition.R;
import com.lanromex.petition.models.Subject;
import com.lanromex.petition.utils.TypeFaceSetter;

public class SubjectInformationButtons extends RelativeLayout {

    /**
     * Callbacks for the screen's buttons; the Subject arguments are built by
     * SubjectInfoView.getSubject.
     */
    public interface ViewListener {
        void onEndInterview(Subject subject);
        void onMarketing();
        void onNext(Subject subject);
        void onTally();
        void onAssist();
        void onMoreOptionsSelected();
    }

    public SubjectInformationButtons(Context context) {
        super(context);
    }

    public SubjectInformationButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubjectInformationButtons(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setViewListener(ViewListener viewListener) {
        this.listener = viewListener;
    }

    public void setEnclosingView(SubjectInfoView view) {
        this.enclosingView = view;
    }

    public SubjectInfoView getEnclosingView(){
       return enclosingView;
    }

    /**
     * Buttons absent from the layout are skipped, so one class serves layouts with different
     * button sets.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        TypeFaceSetter.setRobotoFont(getContext(), this);

        Button endButton = (Button) findViewById(R.id.end_interview_button);
        if (endButton != null) {
            endButton.setOnClickListener(v -> listener.onEndInterview(enclosingView.getSubject()));
        }

        Button marketingButton = (Button) findViewById(R.id.marketing_button);
        if (marketingButton != null) {
            marketingButton.setOnClickListener(v -> listener.onMarketing());
        }

        Button moreOptions = (Button) findViewById(R.id.autofill_options);
        if (moreOptions != null) {
            moreOptions.setOnClickListener(v -> listener.onMoreOptionsSelected());
        }

        Button nextButton = (Button) findViewById(R.id.next_button);
        if (nextButton != null) {
            nextButton.setOnClickListener(v -> listener.onNext(enclosingView.getSubject()));
        }

        Button tallyButton = (Button) findViewById(R.id.tally_button);
        if (tallyButton != null) {
            tallyButton.setOnClickListener(v -> listener.onTally());
        }
    }

    /**
     * Source of the Subject for the end and next buttons; it is protected, so subclasses can use
     * it.
     */
    protected SubjectInfoView enclosingView;

    private ViewListener listener;
}
