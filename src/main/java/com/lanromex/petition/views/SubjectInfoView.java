/*
 * Binds a subject's name, address, contact, birth date and age to the text fields of an inflated
 * layout. It fills those fields from a Subject and builds a fresh Subject back from their text.
 * onFinishInflate must run first, because it fills the key-to-field map and the field-to-title map
 * that every other method reads. setSubjectInformationQuestions then shows only the fields its
 * questions name, marks the required ones, locks or unlocks the protected ones, records question
 * ids for getAnswers and rebuilds the keyboard next chain. A locked field opens on long press only
 * after the password from setPasswordProtect is typed, and each unlock raises a counter answer in
 * the hosting activity's petition answers.
 */
package com.lanromex.petition.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanromex.glibs.utils.StringUtils;
import com.lanromex.petition.R;
import com.lanromex.petition.activities.BasePetitionActivity;
import com.lanromex.petition.activities.BaseSubjectInfoActivity;
import com.lanromex.petition.fragments.DatePickerDialogFragment;
import com.lanromex.petition.models.Question;
import com.lanromex.petition.models.Subject;
import com.lanromex.petition.models.SubjectAnswer;
import com.lanromex.petition.utils.Strings;
import com.lanromex.petition.utils.TypeFaceSetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class SubjectInfoView extends RelativeLayout {
    public static final String TAG = "com.lanromex.petition.views.SubjectInfoView";
    private static final Logger LOGGER = Logger.getLogger(SubjectInfoView.class.getName());

    /**
     * Password checked by the long-press dialog of a protected field. It is set through
     * setPasswordProtect, and while it is null or empty every unlock attempt only shows a toast.
     */
    private String ProtectPassword;
    /**
     * Subclasses can override this to give a different keyboard next order; setUpKeyboardNextOrder
     * reads it on each call.
     */
    protected int[] getViewIdsInputOrderArray() {
        return viewIdsInInputOrder;
    }

    /**
     * Field ids in the order keyboard next walks them. state_edit is not listed, so the chain
     * passes over the state field.
     */
    private static final int [] viewIdsInInputOrder =  {
            R.id.salutation_edit, R.id.suffix_edit, R.id.first_name_edit,
            R.id.last_name_edit, R.id.street_address_edit, R.id.address_2_edit,
            R.id.city_edit, R.id.zip_edit, R.id.home_edit, R.id.cell_edit,
            R.id.email_edit, R.id.phone_edit, R.id.location_edit, R.id.dob_edit, R.id.age_edit
    };

    public SubjectInfoView(Context context) {
        super(context);
    }

    public SubjectInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubjectInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setQuestionNameTranslationMap(Map<String, String> nameTranslationMap) {
        this.questionNameTranslationMap = nameTranslationMap;
    }

    /**
     * Stores the subject so getSubject can later keep its id, coordinates, hid and extra field
     * mapping, then writes each value into its matching field. A null subject is stored without
     * touching the fields.
     */
    public void setSubject(Subject subject) {
        this.subject = subject;
        if (subject == null) {
            return;
        }
        LOGGER.debug("CHECK EMAIL: " + subject.getEmail());
        LOGGER.debug("CHECK PHONE: " + subject.getPhone());
        LOGGER.debug("CHECK CELL: " + subject.getCellPhone());

        // An empty value clears the field instead of keeping its old text, so loading a second
        // subject shows nothing left over from the first.
        setIfNotEmpty(subject.getSalutation(), "SALUTATION");
        setIfNotEmpty(subject.getSuffix(),     "SUFFIX");
        setIfNotEmpty(subject.getFirstName(),  "FIRST_NAME");
        setIfNotEmpty(subject.getLastName(),   "LAST_NAME");
        setIfNotEmpty(subject.getAddressLine1(), "ADDRESS");
        setIfNotEmpty(subject.getAddressLine2(), "APARTMENT");
        setIfNotEmpty(subject.getCity(), "CITY");
        setIfNotEmpty(subject.getState(), "STATE");
        setIfNotEmpty(subject.getZip(), "ZIP");
        setIfNotEmpty(subject.getEmail(), "EMAIL");
        // The single phone value goes into both HOME and PHONE, and getSubject picks one of them
        // back.
        setIfNotEmpty(subject.getPhone(), "HOME");
        setIfNotEmpty(subject.getCellPhone(), "CELL");
        setIfNotEmpty(subject.getPhone(), "PHONE");
        setIfNotEmpty(subject.getLocation(), "LOCATION");
        setIfNotEmpty(String.valueOf(subject.getAge()), "AGE");
        setIfNotEmpty(subject.getDOB(), "DATE_OF_BIRTH");
    }

    /**
     * Expects onFinishInflate to have filled the maps. Every field and title is hidden first, then
     * each question whose translated var name matches a field makes that field visible again, so
     * fields with no question stay hidden. A null list returns before anything is hidden.
     */
    public void setSubjectInformationQuestions(List<Question> subjectInformationQuestions) {
        boolean showRequiredNotice = false;

        if (subjectInformationQuestions == null) {
            LOGGER.error("Null subjectinformation questions given");
            return;
        }

        // Cleared so that getAnswers reports only the questions from this call.
        questionIdsToTextViews.clear();

        for (View view : questionNamesToTextViews.values()) {
            if(view == null)
                continue;
            view.setVisibility(View.GONE);
        }

        for(View view: entryFieldsToTitleViews.values()) {
            if(view == null)
                continue;
            view.setVisibility(View.GONE);
        }

        for (Question question : subjectInformationQuestions) {
            String varName = question.getVarNameNo$();

            // When a translation map is set, a var name missing from it translates to null and the
            // question is skipped.
            TextView view = questionNamesToTextViews.get(translate(varName));
            if (view == null)
                continue;

            if (question.isRequired()) {
               try {
                    // The suffix check stops a repeat call from appending a second star. A field
                    // whose hint is null lands in the catch and is not marked.
                    if (!view.getHint().toString().endsWith(" *")) {
                        view.setHint(view.getHint() + " *");
                    }
                    showRequiredNotice = true;
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            // Protection follows the current question each time, so a field locked by one question
            // list is unlocked by a later list that does not protect it.
            if(question.isProtected()){
                setProtection(view,question);
            } else{
                removeProtection(view,question);
            }

            view.setVisibility(View.VISIBLE);
            // Title views come from linkViews. A field with no title group, such as state_edit or
            // location_edit, is shown but skipped before its question id is recorded, so
            // getAnswers leaves it out.
            View titleView = entryFieldsToTitleViews.get(view);
            if (titleView == null)
                continue;

            titleView.setVisibility(View.VISIBLE);

            questionIdsToTextViews.put(question.getId(), view);
        }
        try {
            // Shows the required-fields notice only if some shown question is required; a layout
            // without the notice view lands in the catch.
            TextView noticeView = (TextView) findViewById(R.id.disclaimer_textview);
            if (showRequiredNotice) {
                noticeView.setVisibility(View.VISIBLE);
            } else {
                noticeView.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Runs last, after visibility is final, because the chain links only visible fields.
        setUpKeyboardNextOrder();
    }

    /**
     * Maps a question var name to a field key; with no map set, the name is used as is.
     */
    protected String translate(String s) {
        if (questionNameTranslationMap == null) {
            return s;
        }
        return questionNameTranslationMap.get(s);
    }


    /**
     * The default order by which the keyboard next goes through each fields for
     * subjectinformation, taken from getViewIdsInputOrderArray(). The keyboard
     * next will skip over fields that are missing or not visible.
     * <br><br>
     *
     * Some applications may want to set the edit text keyboard next() field
     * element name dynamically (since there are different questions loaded
     * dynamically.) To do this override the method setUpKeyboardNextOrder
     */
    protected void setUpKeyboardNextOrder() {
        // prev holds the last visible field linked so far. For example, if address_2_edit is
        // hidden, the next-down id of street_address_edit becomes city_edit.
        View prev = null;

        int[] viewIds = getViewIdsInputOrderArray();

        for (int id : viewIds) {
            View it = this.findViewById(id);
            if (it != null && it.getVisibility() == View.VISIBLE) {
                if (prev != null) {
                    prev.setNextFocusDownId(id);
                }
                prev = it;
            }
        }
    }

    /**
     * Keys with no field in the layout are ignored.
     */
    protected void setIfNotEmpty(String value, String id) {
        TextView view = questionNamesToTextViews.get(id);
        if (view == null) {
            return;
        }

        if (!Strings.isEmpty(value)) {
            view.setText(value);
        } else {
            view.setText("");
        }
    }

    /**
     * Builds a new Subject on each call instead of editing the stored one. The id, latitude,
     * longitude, hid and extra field mapping come from the stored subject because the form has no
     * fields for them.
     */
    public Subject getSubject() {
        final String latitude = this.subject == null ? null : this.subject.getLatitude();
        final String longitude = this.subject == null ? null : this.subject.getLongitude();
        Subject subject = this.subject == null
                ?  new Subject() : new Subject(this.subject.getId());

        subject.setSalutation(getText("SALUTATION"));
        subject.setSuffix(getText("SUFFIX"));
        subject.setFirstName(getText("FIRST_NAME"));
        subject.setLastName(getText("LAST_NAME"));
        subject.setAddressLine1(getText("ADDRESS"));
        subject.setAddressLine2(getText("APARTMENT"));
        subject.setCity(getText("CITY"));
        subject.setState(getText("STATE"));
        subject.setZip(getText("ZIP"));
        subject.setEmail(getText("EMAIL"));
        // HOME, when shown and filled, wins over PHONE (setSubject fills both from the one phone).
        TextView homeView = questionNamesToTextViews.get("HOME");
        String home = homeView != null && homeView.getVisibility() == View.VISIBLE ? getText("HOME") : null;
        subject.setPhone(home != null ? home : getText("PHONE"));
        subject.setCellPhone(getText("CELL"));
        subject.setLocation(getText("LOCATION"));
        subject.setLatitude(latitude);
        subject.setLongitude(longitude);

        // Date of birth and age are each set inside their own catch, so if either setter throws,
        // that property stays unset while the rest of the subject is still returned.
        try {
            subject.setDOB(getText("DATE_OF_BIRTH"));
        } catch(Exception e) {
            e.printStackTrace();
        }
        try {
            subject.setAge(getText("AGE"));
        } catch(Exception e) {
            e.printStackTrace();
        }

        if (this.subject != null) {
            subject.setHid(this.subject.getHid());
            subject.setOtherFieldsMapping(this.subject.getOtherFieldsMapping());
        }

        return subject;
    }

    /**
     * Returns null for a missing or empty field, so blank inputs reach the Subject as null rather
     * than as an empty string.
     */
    protected String getText(String varName) {
        TextView view = questionNamesToTextViews.get(varName);
        if (view == null || view.getText().length() == 0) {
            return null;
        }
        return view.getText().toString();
    }

    /**
     * Pairs each recorded question id with its field's text. Unlike getText, an empty field gives
     * an empty string, not null.
     */
    protected List<SubjectAnswer> getAnswers() {
        List<SubjectAnswer> answers = new ArrayList<SubjectAnswer>();
        for (Map.Entry<Integer, TextView> entry : this.questionIdsToTextViews.entrySet()) {
            TextView view = entry.getValue();
            if (view == null) {
                continue;
            }

            String ans = view.getText().toString();
            answers.add(new SubjectAnswer(entry.getKey(), ans));
        }
        return answers;
    }

    /**
     * Runs once the layout's children exist. The maps filled here are what setSubject, getSubject
     * and setSubjectInformationQuestions look up, keyed by the same names that questions translate
     * to.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        TypeFaceSetter.setRobotoFont(getContext(), this);

        link("SALUTATION",     R.id.salutation_edit);
        link("SUFFIX",         R.id.suffix_edit);
        link("FIRST_NAME",     R.id.first_name_edit);
        link("LAST_NAME",      R.id.last_name_edit);
        link("DATE_OF_BIRTH",  R.id.dob_edit);
        link("AGE",            R.id.age_edit);

        // Groups fields under a title view, so the title is shown whenever any field of its group
        // is shown.
        linkViews(R.id.name, R.id.salutation_edit,
                R.id.suffix_edit, R.id.first_name_edit, R.id.last_name_edit, R.id.dob_edit, R.id.age_edit);

        link("ADDRESS", R.id.street_address_edit);
        link("APARTMENT", R.id.address_2_edit);
        link("CITY", R.id.city_edit);
        link("STATE",  R.id.state_edit);
        link("ZIP", R.id.zip_edit);
        link("LOCATION", R.id.location_edit);
        linkViews(R.id.address, R.id.street_address_edit, R.id.address_2_edit,
                R.id.city_edit, R.id.zip_edit);

        link("HOME", R.id.home_edit);
        link("CELL", R.id.cell_edit);
        link("EMAIL", R.id.email_edit);
        link("PHONE", R.id.phone_edit);
        linkViews(R.id.other, R.id.home_edit, R.id.cell_edit, R.id.email_edit, R.id.phone_edit);
    }

    /**
     * A field missing from the layout is not mapped, so reading its key gives null and writing to
     * it is ignored.
     */
    protected void link(String name, Integer id) {
        View view = findViewById(id);
        if (view == null) {
            return;
        }
        questionNamesToTextViews.put(name, (TextView)view);
    }

    /**
     * Nothing is grouped when the title view is missing. Otherwise each listed field is mapped to
     * that title, and a field missing from the layout becomes a null key.
     */
    protected void linkViews(int id, int... ids) {
        View view = findViewById(id);
        if (view == null) {
            return;
        }

        for (int subId : ids) {
            TextView it = (TextView)findViewById(subId);
            entryFieldsToTitleViews.put(it, view);
        }
    }

    /**
     * Dims the field to 0.4 alpha and blocks focus and clicks so it cannot be edited. The alpha
     * value also serves as the marker that removeProtection checks.
     */
    protected void setProtection(final TextView view, final Question question){

        if (view == null){
            return;
        }

        try {
            view.setCursorVisible(false);
            view.setFocusable(false);
            view.setFocusableInTouchMode(false);
            view.setAlpha(0.4f);
            view.setLongClickable(true);
            view.setClickable(false);
            view.setOnClickListener(null);
            // The long press asks for the password in a dialog. A match, ignoring case, unlocks
            // the field; otherwise a toast says why it was not unlocked.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final EditText input = new EditText(getContext());
                    AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                    alertDialog.setTitle("Enter Password");
                    alertDialog.setView(input);
                    alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    String inputPassword = input.getText().toString();
                                    if(!StringUtils.isNullOrEmpty(ProtectPassword)){
                                        if(inputPassword.equalsIgnoreCase(ProtectPassword)){
                                            // The hosting context must be a BasePetitionActivity,
                                            // or the cast throws. If the petition has a
                                            // GRU_REMOVEPROTECTION question, its answer counts
                                            // unlocks: a stored "2" becomes "3", while a missing
                                            // or non-numeric answer is written as "1".
                                            Question RemoveProtectionQuestion = ((BasePetitionActivity)SubjectInfoView.this.getContext()).getPetition().getQuestionWithVarName("GRU_REMOVEPROTECTION");

                                            if(RemoveProtectionQuestion != null){
                                                SubjectAnswer RemProtAns = ((BasePetitionActivity)SubjectInfoView.this.getContext()).getPetitionAnswers().getAnswerTo(RemoveProtectionQuestion);
                                                if(RemProtAns != null && RemProtAns.hasStringAnswer()){
                                                    try{
                                                        int numOfAttemptsToAns = Integer.parseInt(RemProtAns.getStringAnswer());
                                                        numOfAttemptsToAns++;
                                                        SubjectAnswer Ans = new SubjectAnswer(RemoveProtectionQuestion.getId(), String.valueOf(numOfAttemptsToAns));
                                                        ((BasePetitionActivity)SubjectInfoView.this.getContext()).getPetitionAnswers().overwriteAnswer(Ans);

                                                    } catch (Exception e) {
                                                        SubjectAnswer Ans = new SubjectAnswer(RemoveProtectionQuestion.getId(), String.valueOf(1));
                                                        ((BasePetitionActivity)SubjectInfoView.this.getContext()).getPetitionAnswers().overwriteAnswer(Ans);
                                                    }
                                                }else{
                                                    SubjectAnswer Ans = new SubjectAnswer(RemoveProtectionQuestion.getId(), String.valueOf(1));
                                                    ((BasePetitionActivity)SubjectInfoView.this.getContext()).getPetitionAnswers().overwriteAnswer(Ans);
                                                }

                                            }

                                            // Unlocks only after the counter is written. The field
                                            // is still at 0.4 alpha here, so removeProtection goes
                                            // ahead.
                                            SubjectInfoView.this.removeProtection(view,question);
                                        }else{
                                            Toast.makeText(getContext(), "Incorrect Password", Toast.LENGTH_SHORT).show();
                                        }
                                    }else{
                                        Toast.makeText(getContext(), "Password Unavailable", Toast.LENGTH_SHORT).show();
                                    }
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                    
                    return true;
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses setProtection. A field already at full alpha is treated as never locked and left as
     * is, so the date picker below is attached only to a field that had been protected.
     */
    protected void removeProtection(final TextView view, final Question question){
        if (view == null ){
            return;
        }

        if (view.getAlpha() == 1){
            return;
        }

        try {
            view.setFocusable(true);
            view.setAlpha(1);
            view.setFocusableInTouchMode(true);
            view.setClickable(true);
            view.setOnLongClickListener(null);

            // Only a date picker question whose var name is DATE_OF_BIRTH gets a click that opens
            // the picker, shown through the fragment manager of a BaseSubjectInfoActivity context.
            if (question != null && question.is(Question.Type.DATEPICKER)
                    && question.getVarNameNo$().equals("DATE_OF_BIRTH"))
            {
                final DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();

                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        datePickerDialogFragment.show((
                                (BaseSubjectInfoActivity)
                                        getContext()).getSupportFragmentManager(),
                                "datePicker");
                    }
                });
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Last subject passed to setSubject; getSubject copies its id and the values the form cannot
     * edit.
     */
    private Subject subject;
    /**
     * Maps each field to the title view of its group; filled by linkViews.
     */
    private final Map<TextView, View> entryFieldsToTitleViews = new HashMap<>();
    /**
     * Maps field keys such as FIRST_NAME or HOME to their text fields; filled by link.
     */
    private final Map<String, TextView> questionNamesToTextViews = new HashMap<>();
    /**
     * Question ids of the fields shown by the last setSubjectInformationQuestions call, read by
     * getAnswers.
     */
    private final Map<Integer, TextView> questionIdsToTextViews = new HashMap<>();
    /**
     * Optional map from question var name to field key, used by translate.
     */
    private Map<String, String> questionNameTranslationMap = null;

    public void setPasswordProtect(String password) {
        ProtectPassword = password;
    }
}
