/*
 * Inflates the details layout, styles the home status button from the static config arrays, and
 * wires the home, map and marketing buttons to the listener. It shows the subjects through an
 * AddressSubjectAdapter that is given this fragment. showSubjects runs from both onCreateView and
 * setSubjects, and does nothing until the view exists and a petition is set. The host must
 * therefore set the petition before the subjects are shown, or call setSubjects again afterwards.
 * The public start and refresh methods forward to the listener. The config arrays are static, so
 * one change affects every instance.
 */
package com.lanromex.petition.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanromex.petition.R;
import com.lanromex.petition.models.MarketingMaterialType;
import com.lanromex.petition.models.Petition;
import com.lanromex.petition.models.Subject;
import com.lanromex.petition.models.Walklist;
import com.lanromex.petition.utils.TypeFaceSetter;
import com.lanromex.petition.views.lists.AddressSubjectAdapter;

import java.util.List;

/**
 * Details pane of the walklist: the subjects at the selected address (or of the selected last
 * name) with their survey, status, call and text buttons, and buttons for the status of the whole
 * home, the map and marketing. The host acts on the buttons through the ViewListener.
 */
public class WalklistDetailsFragment extends Fragment {

    public interface ViewListener {
        void onSetHomeStatus();
        void onWalklistUpdate();
        void onSurveyStart(Subject subject);
        void onCallStart(Subject subject);
        void onTextStart(Subject subject);
        void onMarketing(Subject subject);
        void onShowMap();
        void onSelectSubject(Subject subject);
        void onFilterLastName(String lastName);
        void onSelectLastName(String lastName);
    }

    /**
     * Script customisation (DynamicAppCustomization) of the buttons: [text, hex colour without '#',
     * "Visible"/"NotVisible"]; an empty entry keeps the layout's default.
     */
    private static final String[] homeStatusButtonConfig = {"", "", ""};
    /**
     * Returned by the configure methods below; this class does not apply them itself.
     */
    private static final String[] startSurveyButtonConfig = {"", "", ""};
    private static final String[] setIndividualStatusButtonConfig = {"", "", ""};

    /**
     * Must be set before any button is pressed or any start or refresh method runs, because all of
     * them call it without a null check.
     */
    private ViewListener listener;
    private Walklist walklist;
    private Petition petition;
    private List<Subject> subjects;
    private Activity mActivity;
    private LayoutInflater inflater;
    private ListView subjectList;
    private AddressSubjectAdapter adapter;
    private TextView addressText;

    public static void customHomeStatusButton(String key, String value) {
        customButton(homeStatusButtonConfig, key, value);
    }

    public static void customStartSurveyButton(String key, String value) {
        customButton(startSurveyButtonConfig, key, value);
    }

    public static void customSetIndividualStatusButton(String key, String value) {
        customButton(setIndividualStatusButtonConfig, key, value);
    }

    /**
     * Unknown keys are ignored and values are stored exactly as given. For example, button_color
     * with FF0000 is later read as #FF0000.
     */
    private static void customButton(String[] config, String key, String value) {
        if ("button_text".equals(key)) {
            config[0] = value;
        } else if ("button_color".equals(key)) {
            config[1] = value;
        } else if ("button_visibility".equals(key)) {
            config[2] = value;
        }
    }

    public String[] configureStartSurvey() {
        // Returns the live static array, so changes the caller makes to it affect every instance.
        return startSurveyButtonConfig;
    }

    public String[] configureSetIndividualStatusButton() {
        return setIndividualStatusButtonConfig;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity; it is used for fonts and for the marketing type lookup.
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept because showSubjects builds a new AddressSubjectAdapter with it after the view
        // exists.
        this.inflater = inflater;
        View root = inflater.inflate(R.layout.walklist_details_fragment, container, false);
        TypeFaceSetter.setRobotoFont(mActivity, root);
        addressText = (TextView) root.findViewById(R.id.details_address);
        subjectList = (ListView) root.findViewById(R.id.subject_list);

        Button homeStatusButton = (Button) root.findViewById(R.id.home_status_button);
        if (!homeStatusButtonConfig[0].isEmpty()) {
            homeStatusButton.setText(homeStatusButtonConfig[0]);
        }
        if (!homeStatusButtonConfig[1].isEmpty()) {
            // The stored value must be hex digits that Color.parseColor accepts, such as FF0000,
            // or the call throws IllegalArgumentException.
            homeStatusButton.setBackgroundColor(Color.parseColor("#" + homeStatusButtonConfig[1]));
        }
        // Only the exact string NotVisible hides the button, and INVISIBLE keeps its space; any
        // other value, including empty, leaves the layout's default.
        if (homeStatusButtonConfig[2].equals("NotVisible")) {
            homeStatusButton.setVisibility(View.INVISIBLE);
        }
        homeStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSetHomeStatus();
            }
        });
        root.findViewById(R.id.show_map_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShowMap();
            }
        });
        View marketingButton = root.findViewById(R.id.details_marketing_button);
        // GONE removes the marketing button from the layout when the marketing type is NONE.
        if (MarketingMaterialType.NONE == MarketingMaterialType.getMarketingMaterialType(mActivity)) {
            marketingButton.setVisibility(View.GONE);
        }
        marketingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the first shown subject, whose address is displayed, or null when no
                // subjects are shown.
                listener.onMarketing(subjects == null || subjects.isEmpty() ? null : subjects.get(0));
            }
        });
        // Shows any subjects and petition that were set before the view existed.
        showSubjects();
        return root;
    }

    public void setViewListener(ViewListener listener) {
        this.listener = listener;
    }

    public void setWalklist(Walklist walklist) {
        this.walklist = walklist;
    }

    public Walklist getWalkList() {
        return walklist;
    }

    public void setPetition(Petition petition) {
        this.petition = petition;
    }

    public Activity getmActivity() {
        return mActivity;
    }

    public List<Subject> getSubjects() {
        return subjects;
    }

    /**
     * Shows these subjects; null shows none.
     */
    public void setSubjects(List<Subject> subjects) {
        this.subjects = subjects;
        showSubjects();
    }

    private void showSubjects() {
        // A pane the system restored on its own has no petition until its host sets one.
        if (subjectList == null || petition == null) {
            return;
        }
        // A new adapter is built on every call instead of refreshing the old one, so it always
        // reflects the current list and petition.
        adapter = new AddressSubjectAdapter(this, subjects, petition.getQuestions(), inflater, petition);
        subjectList.setAdapter(adapter);
        // The first subject's address stands for the whole list; the text is empty when the list
        // is empty.
        addressText.setText(subjects == null || subjects.isEmpty() ? "" : subjects.get(0).getFullAddress());
    }

    /**
     * Puts the changed subject in place of the shown subject with the same id and redraws it.
     */
    public void updateSubject(Subject subject) {
        if (subjects != null) {
            for (int i = 0; i < subjects.size(); i++) {
                // Replaces every shown entry with a matching id in the held list itself; a subject
                // that is not shown is ignored.
                if (subjects.get(i).getId() == subject.getId()) {
                    subjects.set(i, subject);
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Redraws the subjects after a status change and tells the host the walklist changed.
     */
    public void refreshWalklist() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The listener must already be set, because the host is told about the change without a
        // null check.
        listener.onWalklistUpdate();
    }

    public void startSurvey(Subject subject) {
        listener.onSurveyStart(subject);
    }

    public void startCall(Subject subject) {
        listener.onCallStart(subject);
    }

    public void startText(Subject subject) {
        listener.onTextStart(subject);
    }
}
