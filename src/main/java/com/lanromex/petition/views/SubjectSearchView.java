/*
 * A search form for an existing subject by first name, last name and zip, with a list of matching
 * known subjects. The search button sends the three typed values to onSearch, and results come
 * back through setKnownSubjects. Picking a row, or pressing the new subject button, hands a
 * Subject to onNewSubject; for a new subject, one is built from the typed text. onFinishInflate
 * must have run, and a listener must be set, before the list or buttons are used.
 */
package com.lanromex.petition.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lanromex.petition.R;
import com.lanromex.petition.models.Subject;
import com.lanromex.petition.utils.TypeFaceSetter;
import com.lanromex.petition.views.lists.KnownSubjectListAdapter;

import java.util.List;

public class SubjectSearchView extends RelativeLayout {
    public interface ViewListener {
        void onNewSubject(Subject subject);
        void onBack();
        void onSearch(String firstName, String lastName, String zip);
    }

    /**
     * Only this constructor exists, so the view is created from a layout. The inflater kept here
     * is passed to each list adapter.
     */
    public SubjectSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.inflator = LayoutInflater.from(context);
    }

    public void setViewListener(ViewListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the adapter on each call. listView is set in onFinishInflate, so calling this
     * earlier throws.
     */
    public void setKnownSubjects(List<Subject> knownSubjects) {
        this.listView.setAdapter(new KnownSubjectListAdapter(knownSubjects, this.inflator, null));
    }

    /**
     * Returns the typed text as is; an empty field gives an empty string.
     */
    private String getFirstName() {
        return firstName.getText().toString();
    }

    private String getLastName() {
        return lastName.getText().toString();
    }

    private String getZip() {
        return zip.getText().toString();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        TypeFaceSetter.setRobotoFont(getContext(), this);

        firstName = (EditText) findViewById(R.id.search_first_name);
        lastName = (EditText) findViewById(R.id.search_last_name);
        zip = (EditText) findViewById(R.id.search_zip);

        listView = (ListView) findViewById(R.id.subject_list);
        // Row items are the Subjects given to setKnownSubjects, and the chosen one goes through
        // the same callback as a new subject.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                Subject selectedSubject = (Subject) adapterView.getItemAtPosition(position);
                listener.onNewSubject(selectedSubject);
            }
        });

        Button backButton = (Button) findViewById(R.id.search_back_button);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                listener.onBack();
            }
        });

        Button searchButton = (Button) findViewById(R.id.search_button);
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                listener.onSearch(getFirstName(), getLastName(), getZip());
            }
        });

        Button newSubjectButton = (Button) findViewById(R.id.new_subject_button);
        newSubjectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new subject carries only the three typed values; all its other fields keep the
                // Subject defaults.
                Subject subject = new Subject();
                subject.setFirstName(getFirstName());
                subject.setLastName(getLastName());
                subject.setZip(getZip());
                listener.onNewSubject(subject);
            }
        });
    }

    private ViewListener listener;
    private ListView listView;
    private LayoutInflater inflator;
    private EditText firstName;
    private EditText lastName;
    private EditText zip;
}
