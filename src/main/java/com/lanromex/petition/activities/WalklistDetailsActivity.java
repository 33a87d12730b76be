/*
 * Lists the walklist subjects at one address or with one last name in a WalklistDetailsFragment
 * and acts on the fragment's callbacks. Status choices go through a HomeStatusView dialog: the
 * chosen status is written to the subjects, saved to the walklist database and sent to the server
 * as knock events. A call lets the user pick a phone number, drops any active call and starts
 * VoipActivity for a result. A survey result from VoipActivity, like the fragment's survey button,
 * stamps the survey start, sets the subject and opens the screen after the walklist activity.
 * Changing the selection re-reads the subjects.
 */
package com.lanromex.petition.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanromex.petition.GlobalData;
import com.lanromex.petition.R;
import com.lanromex.petition.db.helper.WalklistDataSource;
import com.lanromex.petition.fragments.WalklistDetailsFragment;
import com.lanromex.petition.models.GpsLocation;
import com.lanromex.petition.models.KnockEvent;
import com.lanromex.petition.models.KnockStatus;
import com.lanromex.petition.models.Knocks;
import com.lanromex.petition.models.Subject;
import com.lanromex.petition.models.Walklist;
import com.lanromex.petition.services.LanromexRestClient;
import com.lanromex.petition.utils.ClassRetriever;
import com.lanromex.petition.utils.LocationProcessor;
import com.lanromex.petition.utils.PhoneNumber;
import com.lanromex.petition.views.HomeStatusView;

import java.util.ArrayList;
import java.util.List;

/**
 * Phone screen of the subjects at one address (extra SELECTED_SUBJECT_EXTRA) or of one last name
 * (extra SELECTED_LASTNAME_EXTRA, location lists), opened from the walklist list. It sets home and
 * individual knock statuses, starts surveys, calls and texts, and opens the walklist map.
 */
public class WalklistDetailsActivity extends BasePetitionActivityWithMenu implements WalklistDetailsFragment.ViewListener {

    /**
     * Also used as the expected result code in onActivityResult, where it has to equal
     * VoipActivity.START_SURVEY_RESULT.
     */
    private static final int VOIP_REQUEST_CODE = 8;
    private WalklistDetailsFragment detailsFragment;
    private Subject selectedSubject;
    private String selectedLastName;
    private Dialog statusDialog;
    /**
     * Kept as fields so that onStop can dismiss whichever dialog is still open.
     */
    private Dialog individualStatusDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate for the action bar used below to exist.
        setTheme(R.style.MyThemeWithActionBar);
        super.onCreate(savedInstanceState);
        ((GlobalData) getApplication()).getApplicationComponent().inject(this);
        setContentView(R.layout.walklist_details_activity);
        getSupportActionBar().setTitle(getGlobalData().getLocation() != null ? getGlobalData().getLocation() : "Walklist");

        selectedSubject = getIntent().getParcelableExtra(BaseWalklistActivity.WALKLIST_EXTRA_PARAMETER_SUBJECT);
        selectedLastName = getIntent().getStringExtra(BaseWalklistActivity.WALKLIST_EXTRA_PARAMETER_LASTNAME);

        detailsFragment = new WalklistDetailsFragment();
        detailsFragment.setViewListener(this);
        detailsFragment.setWalklist(getWalklist());
        detailsFragment.setPetition(getPetition());
        getSupportFragmentManager().beginTransaction().replace(R.id.details_fragment_container, detailsFragment).commit();
        // Runs the transaction at once so the fragment is attached before showSubjects hands it
        // data.
        getSupportFragmentManager().executePendingTransactions();
        showSubjects();
    }

    /**
     * Shows the subjects of the selected last name, else those at the selected subject's address,
     * read again from the walklist database.
     */
    private void showSubjects() {
        // The walklist is fetched again and passed to the fragment on every call, so the fragment
        // works on the latest copy.
        Walklist walklist = getWalklist();
        detailsFragment.setWalklist(walklist);
        // A selected last name wins over a selected subject; with neither set, the fragment keeps
        // its current subjects.
        if (selectedLastName != null) {
            detailsFragment.setSubjects(new WalklistDataSource(this).getWalklistForLastName(selectedLastName));
        } else if (selectedSubject != null) {
            detailsFragment.setSubjects(walklist.getSameAddressSubjects(selectedSubject));
        }
    }

    /**
     * Stamps the survey start and opens the screen that follows the walklist.
     */
    private void beginProcessSubject(Subject subject) {
        // The subject takes the current location only when one is set, and otherwise keeps its
        // own.
        if (getGlobalData().getLocation() != null) {
            subject.setLocation(getGlobalData().getLocation());
        }
        petitionAnswers = getPetitionAnswers();
        setStartSurveyTime(petitionAnswers);
        // Answers, start time and subject are prepared before startActivity. The next screen is
        // the one that follows the walklist activity in the screen order.
        petition.setQuestionProtectOff();
        setSubject(subject);
        startActivity(getNextActivityAfterActivityClass(ClassRetriever.getWalklistActivity(this)));
    }

    private void sendKnocks(Knocks knocks) {
        // Nothing is sent when no knock event was added, for example when every subject was
        // skipped or had a bad HID.
        if (knocks.hasKnocks()) {
            try {
                restoreAuthHeaderCheck(true);
                LanromexRestClient.getClient().saveKnocks(knocks);
            } catch (Exception e) {
                // Any exception while sending logs the user out with the knock-status error.
                logoutWithError(getString(R.string.error_unable_to_send_knock_status), e);
            }
        }
    }

    /**
     * Gives every subject at the address the chosen status, except those already at status 14.
     */
    @Override
    public void onSetHomeStatus() {
        statusDialog = new Dialog(this);
        statusDialog.setTitle(R.string.home_status);
        HomeStatusView view = (HomeStatusView) View.inflate(this, R.layout.home_status, null);
        view.setViewListener(new HomeStatusView.ViewListener() {
            @Override
            public void onStatusSelected(KnockStatus knockStatus) {
                // Confirming without a chosen status keeps the dialog open and only shows a hint.
                if (knockStatus == null) {
                    notifyUser("Please select a status");
                    return;
                }
                List<Subject> subjects = detailsFragment.getSubjects();
                Knocks knocks = new Knocks();
                if (subjects != null && !subjects.isEmpty()) {
                    GpsLocation gpsLocation = LocationProcessor.getLastKnownGpsLocation(getApplicationContext());
                    List<Subject> updatedSubjects = new ArrayList<Subject>();
                    for (Subject s : subjects) {
                        // Subjects whose status has local id 14 keep it and get no knock event.
                        if (s.getKnockStatus() != null && s.getKnockStatus().getLocalId() == 14) {
                            continue;
                        }
                        s.setKnockedStatus(knockStatus);
                        updatedSubjects.add(s);
                        try {
                            // A non-numeric HID drops only that subject's knock; its new status is
                            // still saved locally below. For example, HIDs "12", "x" and "30" give
                            // two knock events and three saved subjects.
                            knocks.addKnockEvent(addBatteryInfoToKnock(new KnockEvent(Integer.parseInt(s.getHid()), knockStatus, gpsLocation)));
                        } catch (NumberFormatException e) {
                            notifyUser("Unable to send the knock of " + s.getFirstName() + " " + s.getLastName());
                        }
                    }
                    // Only the subjects that actually changed are written back; then the fragment
                    // reloads its list.
                    new WalklistDataSource(WalklistDetailsActivity.this).insertWalklist(updatedSubjects, getGlobalData().getLocation());
                    detailsFragment.refreshWalklist();
                }
                // Called even when the list was empty, because sendKnocks skips an empty Knocks.
                sendKnocks(knocks);
                statusDialog.cancel();
            }

            @Override
            public void onCancel() {
                statusDialog.cancel();
            }
        });
        statusDialog.setContentView(view);
        statusDialog.show();
    }

    /**
     * Status dialog of one subject; a subject without HID is sent as a knock with its contact
     * details.
     */
    public void showIndividualtatusDialog(final Subject subject) {
        individualStatusDialog = new Dialog(this);
        individualStatusDialog.setTitle(R.string.home_status);
        HomeStatusView view = (HomeStatusView) View.inflate(this, R.layout.home_status, null);
        view.setViewListener(new HomeStatusView.ViewListener() {
            @Override
            public void onStatusSelected(KnockStatus status) {
                if (status == null) {
                    notifyUser("Please select a status");
                    return;
                }
                GpsLocation gpsLocation = LocationProcessor.getLastKnownGpsLocation(getApplicationContext());
                subject.setKnockedStatus(status);
                List<Subject> listSubjects = new ArrayList<Subject>();
                listSubjects.add(subject);
                new WalklistDataSource(WalklistDetailsActivity.this).insertWalklist(listSubjects, getGlobalData().getLocation());
                Knocks knocks = new Knocks();
                // Without an HID, the knock event carries the subject's name, address, phone,
                // email and the current location instead of an id; no battery info is added on
                // this path.
                if (subject.getHid() == null) {
                    knocks.addKnockEvent(new KnockEvent(status, gpsLocation, subject.getFirstName(), subject.getLastName(),
                            subject.getAddressLine1(), subject.getAddressLine2(), subject.getCity(), subject.getState(),
                            subject.getZip(), subject.getPhone(), subject.getEmail(), getGlobalData().getLocation()));
                } else {
                    try {
                        knocks.addKnockEvent(addBatteryInfoToKnock(new KnockEvent(Integer.parseInt(subject.getHid()), status, gpsLocation)));
                    } catch (NumberFormatException e) {
                        notifyUser("Unable to send the knock of " + subject.getFirstName() + " " + subject.getLastName());
                    }
                }
                detailsFragment.refreshWalklist();
                // refreshWalklist reloads the list, and updateSubject then passes the changed
                // subject to the fragment.
                detailsFragment.updateSubject(subject);
                sendKnocks(knocks);
                individualStatusDialog.cancel();
            }

            @Override
            public void onCancel() {
                individualStatusDialog.cancel();
            }
        });
        individualStatusDialog.setContentView(view);
        individualStatusDialog.show();
    }

    @Override
    public void onWalklistUpdate() {
        showSubjects();
    }

    @Override
    public void onSurveyStart(Subject subject) {
        beginProcessSubject(subject);
    }

    /**
     * Lets the user pick one of the subject's phone numbers and calls it in VoipActivity.
     */
    @Override
    public void onCallStart(Subject subject) {
        // The subject is stored before the token check, so it is already set when the call or a
        // later survey start reads it.
        getGlobalData().setVoipSubject(subject);
        if (getGlobalData().getAccessToken() == null) {
            // Without a token no call is placed: a fetch is started and the user is asked to tap
            // again, since nothing here retries the request.
            getAccessToken();
            notifyUser("Retrieving access token.  Please try again shortly.");
            return;
        }
        final List<String> types = new ArrayList<String>();
        // types and numbers stay index-aligned, so the position chosen in the dialog picks the
        // matching number.
        final List<String> numbers = new ArrayList<String>();
        addPhone(types, numbers, "Phone", subject.getPhone());
        addPhone(types, numbers, "Cell Phone", subject.getCellPhone());
        // Extra numbers come from the subject's other fields under the keys Phone and CellPhone.
        addPhone(types, numbers, "Other Phone", subject.getOtherFieldsMapping().get("Phone"));
        addPhone(types, numbers, "Other Cell Phone", subject.getOtherFieldsMapping().get("CellPhone"));
        if (numbers.isEmpty()) {
            notifyUser("No phone number is available to call.");
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("Select from Available Phone Numbers to Call")
                .setItems(types.toArray(new String[types.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any call still active is hung up and cleared before VoipActivity starts
                        // a new one.
                        if (getGlobalData().getActiveCall() != null) {
                            getGlobalData().getActiveCall().disconnect();
                            getGlobalData().setActiveCall(null);
                        }
                        Intent intent = new Intent(WalklistDetailsActivity.this, VoipActivity.class);
                        intent.putExtra(BaseWalklistActivity.SHOULD_START_CALL_NUMBER, numbers.get(which));
                        startActivityForResult(intent, VOIP_REQUEST_CODE);
                    }
                })
                .show();
    }

    private void addPhone(List<String> types, List<String> numbers, String type, String number) {
        // Numbers for which realPhoneNumber returns null are left out, together with their label.
        // For example, with only a cell phone the dialog shows one entry, Cell Phone.
        String phone = PhoneNumber.realPhoneNumber(number);
        if (phone != null) {
            types.add(type);
            numbers.add(phone);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // VoipActivity answers 8 when the survey of the called subject should start.
        if (requestCode == VOIP_REQUEST_CODE && resultCode == VOIP_REQUEST_CODE && getGlobalData().getVoipSubject() != null) {
            // The survey starts only if the voip subject set in onCallStart is still present.
            beginProcessSubject(getGlobalData().getVoipSubject());
        }
    }

    @Override
    public void onTextStart(Subject subject) {
        onTextStartBase(subject);
    }

    @Override
    public void onMarketing(Subject subject) {
        onMarketing();
    }

    /**
     * Back to the walklist screen, on its map tab.
     */
    @Override
    public void onShowMap() {
        Intent intent = new Intent(this, ClassRetriever.getWalklistActivity(this));
        intent.putExtra(BaseWalklistActivity.SHOULD_SHOW_MAP_TAB, true);
        // CLEAR_TOP returns to the existing walklist activity if it is on the stack, removing the
        // screens above it, and this screen finishes too.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onSelectSubject(Subject subject) {
        selectedSubject = subject;
        // The last name is cleared because showSubjects prefers it over the selected subject.
        selectedLastName = null;
        showSubjects();
    }

    @Override
    public void onFilterLastName(String lastName) {
        // Filtering by last name is handled the same way as selecting one.
        onSelectLastName(lastName);
    }

    @Override
    public void onSelectLastName(String lastName) {
        selectedLastName = lastName;
        showSubjects();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dialogs still showing are dismissed when the screen stops, so none is left attached to a
        // hidden activity.
        if (statusDialog != null && statusDialog.isShowing()) {
            statusDialog.dismiss();
        }
        if (individualStatusDialog != null && individualStatusDialog.isShowing()) {
            individualStatusDialog.dismiss();
        }
    }
}
