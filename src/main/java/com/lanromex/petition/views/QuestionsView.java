/*
 * A question screen that hosts one QuestionView and relays its buttons to a ViewListener.
 * onFinishInflate finds the child QuestionView and attaches each navigation button that the layout
 * actually contains. Question, photo, answer and signature calls are passed straight through to
 * the child. The listener must be set before any button is tapped.
 */
package com.lanromex.petition.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lanromex.petition.R;
import com.lanromex.petition.models.PetitionAnswers;
import com.lanromex.petition.models.Question;
import com.lanromex.petition.models.Signature;
import com.lanromex.petition.models.SubjectAnswer;
import com.lanromex.petition.utils.TypeFaceSetter;

import java.util.EnumMap;
import java.util.Map;

public class QuestionsView extends RelativeLayout {

    public interface ViewListener {
        void onBack();
        void onNext(SubjectAnswer petitionAnswerValue);
        void onTally();
        void onClear();
        void onMarketing();
    }

    private QuestionView questionView;

    private final Map<Question.Type, View> questionViewsByType =
            new EnumMap<Question.Type, View>(Question.Type.class);

    private ViewListener listener;

    public QuestionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionsView(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Read when a button is tapped rather than when it is wired, so it may be set before or after
     * inflation.
     */
    public void setViewListener(ViewListener listener) {
        this.listener = listener;
    }

    public void setPhotoViewListener(PictureQuestionView.ViewListener pictureViewListener) {
        PictureQuestionView pictureView = (PictureQuestionView)findViewById(R.id.picture);
        pictureView.setViewListener(pictureViewListener);
    }

    /**
     * Uses the single-argument overload, which always reloads the question text, including for
     * CHECKBOX questions.
     */
    public void setQuestion(Question question) {
        questionView.setQuestion(question);
    }

    public void setPhoto(Bitmap bitmap, String imageFileName) {
        questionView.setPhoto(bitmap, imageFileName);
    }

    public void setPetitionAnswers(PetitionAnswers petitionAnswers) {
        questionView.setPetitionAnswers(petitionAnswers);
    }



    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        TypeFaceSetter.setRobotoFont(this.getContext(), this);

        // All of the pass-through methods below depend on this lookup.
        this.questionView = (QuestionView) findViewById(R.id.question);

        Button marketingButton = ((Button)findViewById(R.id.marketing_button));
        // Each button is optional, so one class serves layouts that leave some buttons out;
        // buttons that are absent simply get no handler.
        if (marketingButton != null) {
            marketingButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMarketing();
                }
            });
        }

        Button backButton = ((Button)findViewById(R.id.back_button));
        if (backButton != null) {
            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onBack();
                }
            });
        }

        Button nextButton = ((Button)findViewById(R.id.next_button));
        if (nextButton != null) {
            nextButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The answer is read from the child view at tap time, so it reflects the
                    // current state of the inputs.
                    listener.onNext(questionView.getAnswer());
                }
            });
        }

        Button tallyButton = ((Button)findViewById(R.id.tally_button));
        if (tallyButton != null) {
            tallyButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTally();
                }
            });
        }

        Button clearButton = ((Button)findViewById(R.id.clear_button));
        if (clearButton != null) {
            clearButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClear();
                }
            });
        }
    }

    /**
     * Switches the child QuestionView into signature mode for this question.
     */
    public void setSignatureQuestion(Question signatureQuestion) {
        questionView.setSignatureQuestion(signatureQuestion);
    }

    /**
     * Skipped when inflation has not yet set questionView.
     */
    public void clearSignatureAnswer() {
        if (questionView != null)
            questionView.clearSignatureAnswer();
    }

    public Signature getSignature() {
        return questionView.getSignature();
    }

    /**
     * The pixel count is passed through unchanged to QuestionAnswersView.
     */
    public Signature getSignature(int signaturePixelsCount) {
        return questionView.getSignature(signaturePixelsCount);
    }

    public QuestionView getQuestionView(){
        return questionView;
    }
}
