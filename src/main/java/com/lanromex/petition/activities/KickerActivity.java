package com.lanromex.petition.activities;

import android.os.Bundle;
import android.widget.Button;

import com.lanromex.petition.GlobalData;
import com.lanromex.petition.R;
import com.lanromex.petition.models.Question;
import com.lanromex.petition.views.QuestionView;

/**
 * The additional ask after a donation: shows the kicker queue card that matches the donation's
 * frequency (OneTimeKickerQueuecard, MonthlyKickerQueuecard or AnnualKickerQueuecard). Started by
 * QuestionsActivity for a kicker question (for a result) or as a screen of the survey flow.
 */
public class KickerActivity extends BasePetitionActivity {

    private QuestionView questionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((GlobalData) getApplication()).getApplicationComponent().inject(this);

        Question kicker = getKickerQuestion();
        if (kicker == null) {
            // Nothing to ask for this donation: pass straight on.
            onNext();
            // finish() also closes this screen when the next screen was started instead of
            // returning a result.
            finish();
            return;
        }

        setContentView(R.layout.kicker);
        questionView = (QuestionView) findViewById(R.id.question);
        questionView.setPetitionAnswers(petitionAnswers);
        questionView.setQuestion(kicker);

        Button nextButton = (Button) findViewById(R.id.next_button);
        nextButton.setOnClickListener(view -> {
            // The answer is stored before either way of leaving.
            petitionAnswers.overwriteAnswer(questionView.getAnswer());
            questionView.getQuestionAnswersView().clearWebView();
            onNext();
        });

        Button backButton = (Button) findViewById(R.id.back_button);
        backButton.setOnClickListener(view -> onBackPressed());
    }

    private Question getKickerQuestion() {
        String recurring = getCart().getRecurring();
        // Matching ignores case. A null or any other frequency gives no kicker.
        if ("Once".equalsIgnoreCase(recurring)) {
            return petition.getQuestionWithVarName("OneTimeKickerQueuecard");
        } else if ("Monthly".equalsIgnoreCase(recurring)) {
            return petition.getQuestionWithVarName("MonthlyKickerQueuecard");
        } else if ("Annual".equalsIgnoreCase(recurring)) {
            return petition.getQuestionWithVarName("AnnualKickerQueuecard");
        }
        return null;
    }

    private void onNext() {
        // getCallingActivity is non-null only when started with startActivityForResult, as
        // QuestionsActivity does. The result then goes back there instead of opening the next
        // screen.
        if (getCallingActivity() != null) {
            setResult(RESULT_OK);
            finish();
        } else {
            startActivity(getNextActivity());
        }
    }

    /**
     * Started by the questions screen, back returns it to the question before the kicker.
     */
    @Override
    public void onBackPressed() {
        if (getCallingActivity() != null) {
            // Set before finish, so it is in place when QuestionsActivity gets control back.
            QuestionsActivity.goBack = true;
        }
        finish();
    }
}
