package com.lanromex.petition.views.lists;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanromex.petition.R;
import com.lanromex.petition.models.Question;
import com.lanromex.petition.models.Subject;
import com.lanromex.petition.utils.TypeFaceSetter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Row of one subject on the walklist details: name, knock status and the subject's other fields
 * that no question asks for (only those named in the petition's other-field filter, when it names
 * any). The row's buttons are bound by AddressSubjectAdapter.
 */
public class SubjectRowView extends LinearLayout {

    public SubjectRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSubject(Subject subject, List<Question> questions, ArrayList<String> otherFieldFilter) {
        // Concatenation writes a null part as "null", and trim removes only the outer spaces. For
        // example, "" + " " + "Ann" + " " + "Lee" + " " + "" becomes " Ann Lee ", then "Ann Lee".
        String name = (subject.getSalutation() + " " + subject.getFirstName() + " " + subject.getLastName() + " " + subject.getSuffix()).trim();
        ((TextView) findViewById(R.id.subject_row_name)).setText(name);
        ((TextView) findViewById(R.id.subject_row_status)).setText(subject.getKnockStatus() == null ? "" : subject.getKnockStatus().getName());

        StringBuilder other = new StringBuilder();
        // The fields appear in the map's iteration order.
        Map<String, String> otherFields = subject.getOtherVariablesNotMatchingQuestions(questions);
        if (otherFields != null) {
            for (Map.Entry<String, String> field : otherFields.entrySet()) {
                // A null or empty filter shows every field; otherwise only the keys it lists are
                // shown.
                if (otherFieldFilter == null || otherFieldFilter.isEmpty() || otherFieldFilter.contains(field.getKey())) {
                    // Fields are separated by newlines, with none after the last.
                    if (other.length() > 0) {
                        other.append('\n');
                    }
                    other.append(field.getKey()).append(": ").append(field.getValue());
                }
            }
        }
        ((TextView) findViewById(R.id.subject_row_other)).setText(other);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        TypeFaceSetter.setRobotoFont(getContext(), this);
    }
}
