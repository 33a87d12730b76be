/*
 * Shows a subject's contact details in fixed text views and highlights the fields that are empty.
 * onFinishInflate maps each field key, such as FIRST_NAME, to its view. setSubject runs each
 * question's name through an optional translation map to pick a view. It then fills the view with
 * the subject's value, or with the question name in the missing-data colour and a click handler
 * that reports the subject to the listener.
 */
package com.lanromex.petition.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanromex.petition.R;
import com.lanromex.petition.models.Question;
import com.lanromex.petition.models.Subject;
import com.lanromex.petition.utils.Strings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class SubjectInfoDisplayView extends LinearLayout {

    private static final String TAG = "com.lanromex.petition.views.SubjectInfoDisplayView";
    private static final Logger LOGGER = Logger.getLogger(SubjectInfoDisplayView.class.getName());

    public interface ViewListener {
        void onMissingSubjectInformation(Subject subject);
    }

    private TextView firstName;
    private TextView lastName;
    private TextView address1;
    private TextView address2;
    private TextView city;
    private TextView state;
    private TextView zip;
    private TextView homePhone;
    private TextView cellPhone;
    private TextView email;

    private ViewListener listener;

    /**
     * Filled once by link() during inflation; keys are the field names that translated question
     * names must match exactly.
     */
    private Map<String, TextView> questionsToViews = new HashMap<String, TextView>();

    /**
     * Null means question names are used as they are.
     */
    private Map<String, String> questionNameTranslationMap = null;

    public SubjectInfoDisplayView(Context context) {
        super(context);
    }

    public SubjectInfoDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void setViewListener(ViewListener listener) {
        this.listener = listener;
    }

    /**
     * Views that no question maps to stay INVISIBLE, which keeps their layout space. If two
     * questions map to the same view, the later one wins.
     */
    public void setSubject(final Subject subject, List<Question> questions) {
        for (TextView view : questionsToViews.values()) {
            view.setVisibility(INVISIBLE);
        }

        for (Question q : questions) {
            String questionName = q.getVarNameNo$();
            String translatedQuestionName = translate(questionName);
            // Despite its name, this holds whichever field view the translated name selects.
            TextView firstNameQuestion =  questionsToViews.get(translatedQuestionName);
            if (firstNameQuestion == null) {
                LOGGER.debug(questionName + " translated to " + translatedQuestionName + " and no view found");
                continue;
            }
            firstNameQuestion.setVisibility(VISIBLE);
            String val = subject.getSubjectValueFor(translatedQuestionName);
            // An empty value shows the question name in the missing-data colour, and tapping it
            // calls onMissingSubjectInformation with this subject.
            if (Strings.isEmpty(val)) {
                firstNameQuestion.setText(questionName);
                firstNameQuestion.setTextColor(getResources().getColor(R.color.missing_data));
                firstNameQuestion.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onMissingSubjectInformation(subject);
                    }
                });
            } else {
                firstNameQuestion.setText(val);
                firstNameQuestion.setTextColor(getResources().getColor(R.color.black));
                // Removes any missing-data handler left from an earlier subject, so filled fields
                // are no longer clickable.
                firstNameQuestion.setOnClickListener(null);
            }
        }
    }

    /**
     * Falls back to the original name when there is no map, or when the map has no non-empty
     * entry. For example, with the map {NAME1→FIRST_NAME}, NAME1 becomes FIRST_NAME, while an
     * unmapped name is returned unchanged.
     */
    private String translate(String questionName) {
        if (questionNameTranslationMap == null) {
            return questionName;
        }

        String translation = questionNameTranslationMap.get(questionName);

        if (Strings.isEmpty(translation)) {
            return questionName;
        }

        return translation;
    }

    public void setTranslateMap(Map<String, String> questionNameTranslationMap) {
        this.questionNameTranslationMap = questionNameTranslationMap;
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        // These keys are the only names setSubject can display; questions that translate to any
        // other name are logged and skipped.
        link("FIRST_NAME", R.id.first_name);
        link("LAST_NAME", R.id.last_name);
        link("ADDRESS", R.id.address_1);
        link("APARTMENT", R.id.address_2);
        link("CITY", R.id.city);
        link("STATE", R.id.state);
        link("ZIP", R.id.zip);
        link("HOME", R.id.home_phone);
        link("CELL", R.id.cell_phone);
        link("EMAIL", R.id.email);
    }

    /**
     * A layout without the id still stores an entry, with a null view.
     */
    private void link(String questionName, int id) {
        TextView view = (TextView) findViewById(id);
        questionsToViews.put(questionName, view);
    }

}
