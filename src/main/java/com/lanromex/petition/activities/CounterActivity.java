package com.lanromex.petition.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanromex.petition.GlobalData;
import com.lanromex.petition.R;
import com.lanromex.petition.models.Question;
import com.lanromex.petition.models.SubjectAnswer;

/**
 * First screen of a petition with a COLLECTED question: the canvasser counts the items collected
 * from this subject with plus and minus, and Next records the count as the COLLECTED answer. The
 * number of surveys saved in this session is shown too.
 */
public class CounterActivity extends BasePetitionActivity {

    private static final String COLLECTED = "COLLECTED";

    /**
     * Lives only in this field. onCreate and onReload always start it at zero, so an unsaved count
     * is lost when the screen is created again.
     */
    private int count;
    private TextView countText;
    private TextView totalText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((GlobalData) getApplication()).getApplicationComponent().inject(this);
        setContentView(R.layout.counter);

        countText = (TextView) findViewById(R.id.counter_value);
        totalText = (TextView) findViewById(R.id.counter_total);

        Button minusButton = (Button) findViewById(R.id.counter_minus);
        minusButton.setOnClickListener(view -> {
            // The count never goes below zero; minus at zero does nothing.
            if (count > 0) {
                count--;
                showCount();
            }
        });

        Button plusButton = (Button) findViewById(R.id.counter_plus);
        plusButton.setOnClickListener(view -> {
            count++;
            showCount();
        });

        Button nextButton = (Button) findViewById(R.id.next_button);
        nextButton.setOnClickListener(view -> onNext());

        Button marketingButton = (Button) findViewById(R.id.marketing_button);
        marketingButton.setOnClickListener(view -> onMarketing());
        hideMarketingIfHasNoMaterials();

        startCount();
    }

    /**
     * Back here after a submit: a new subject starts at zero.
     */
    @Override
    public void onReload() {
        super.onReload();
        startCount();
    }

    private void startCount() {
        count = 0;
        // The session total comes from GlobalData.counterValue. It is read each time a count
        // starts and is not updated while counting.
        totalText.setText(getString(R.string.counter_total, GlobalData.counterValue));
        showCount();
    }

    private void showCount() {
        countText.setText(String.valueOf(count));
    }

    private void onNext() {
        Question collected = petition.getQuestionWithVarName(COLLECTED);
        // Overwrite, so pressing Next again after coming back replaces the count rather than
        // adding a second answer.
        petitionAnswers.overwriteAnswer(new SubjectAnswer(collected.getId(), String.valueOf(count)));
        startActivity(getNextActivity());
    }
}
