/*
 * Drives the contact-info screen through Robolectric against the Backend, one scenario per test.
 * setUp starts the Backend and adds extra questions and a question property to Backend.petition().
 * Tests that need more changes make them before the screen is opened with open() or
 * openSubjectInfo. Each test types into the form, presses Next or a menu choice, and then checks
 * the started intent, dialogs, toasts and the answers stored on the GlobalData application.
 * Started intents are read with getNextStartedActivity, which takes each intent off Robolectric's
 * queue, so every check sees only what was started after the previous one. tearDown stops the
 * Backend.
 */
package com.lanromex.petition;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanromex.db.RequestsDBOpenHelper;
import com.lanromex.petition.activities.*;
import com.lanromex.petition.models.Subject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;

/** The contact-info screen, opened after login as start survey opens it. */
@RunWith(RobolectricTestRunner.class)
public class SubjectInfoTest {
    /**
     * The application cast to GlobalData, used to read the stored petition, the answers and the
     * walk list.
     */
    private GlobalData app;
    /**
     * Kept so a test can pause and resume the same screen. Only open() sets it; tests that call
     * openSubjectInfo themselves leave it null.
     */
    private ActivityController<BaseSubjectInfoActivity> controller;
    private BaseSubjectInfoActivity screen;

    @Before
    public void setUp() throws Exception {
        // Started before Backend.petition() is read and edited below.
        TestSupport.startBackend();
        app = (GlobalData) RuntimeEnvironment.getApplication();
        // Cell phone, country (US with a state list, Canada without), birth date, an extra ContactInfo_ checkbox and text,
        // knocks from the form, first name protected once given.
        JsonObject p = Backend.petition();
        p.addProperty("Bidirectional", true);
        // Five extra questions, written in single-quoted JSON, which Gson's lenient parser
        // accepts. They are a cell phone, a country list with United States first and Canada
        // second (spinner index 0 and 1), a birth-date picker, and two ContactInfo_ questions with
        // ids 8 and 21 that later tests find by view id in the additional-question list.
        for (String q : new String[]{
                "{'Id':19,'Name':'Cell phone','VarName':'$CELL','Type':'Text','Answers':[]}",
                "{'Id':20,'Name':'Country','VarName':'$COUNTRY','Type':'Text','Answers':[{'Id':201,'QuestionId':20,"
                        + "'Name':'United States','Value':'US'},{'Id':202,'QuestionId':20,'Name':'Canada','Value':'CA'}]}",
                "{'Id':9,'Name':'Date of birth','VarName':'$DATE_OF_BIRTH','Type':'DatePicker','Answers':[]}",
                "{'Id':8,'Name':'News','Text':'Send me volunteer news','VarName':'$ContactInfo_News','Type':'Checkbox',"
                        + "'Answers':[{'Id':81,'QuestionId':8,'Name':'Yes','Value':'Yes'},{'Id':82,'QuestionId':8,'Name':'No','Value':'No'}]}",
                "{'Id':21,'Name':'Gate code','VarName':'$ContactInfo_Gate','Type':'Text','Answers':[]}"})
            p.getAsJsonArray("Questions").add(JsonParser.parseString(q));
        // Marks question 11 with QuestionProtect. The last test relies on this when it expects the
        // answered first-name field to be locked.
        p.add("QuestionProperties", JsonParser.parseString("[{'Name':'QuestionProtect','QuestionId':11,'Value':'true'}]"));
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /**
     * Passes any value as its string form, so true, 18 and plain strings all go in as text.
     */
    private static void scriptProperty(String name, Object value) {
        TestSupport.scriptProperty(name, String.valueOf(value));
    }

    /** The script's AddressValidation and AutoCityStateFill settings, login, and the screen for a new record. */
    private void open(boolean validateAddress, boolean cityStateFromZip) {
        // Both settings are written before the screen is opened. A null to openSubjectInfo opens
        // the screen for a new record with no listed subject.
        scriptProperty("AddressValidation", validateAddress);
        scriptProperty("AutoCityStateFill", cityStateFromZip);
        controller = TestSupport.openSubjectInfo(null);
        screen = controller.get();
    }

    /**
     * Current text of the EditText with that id, as a String for comparison.
     */
    private String text(int id) {
        return field(id).getText().toString();
    }

    /** Picks a choice of the "More options" dialog. */
    private void moreOptions(int choice) {
        // Opens the More options dialog and picks an item by index. In these tests 0 fills from
        // the location, 1 starts the licence scan and 2 starts the subject lookup.
        screen.findViewById(R.id.autofill_options).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        // waitFor with a condition that is true at once. This class uses it after click-driven
        // steps, before it reads their results.
        TestSupport.waitFor(() -> true);
    }

    private EditText field(int id) {
        return screen.findViewById(id);
    }

    private void type(int id, String text) {
        field(id).setText(text);
    }

    /**
     * Fills each field the tests treat as required. Callers pass the street, so address validation
     * can be given either a short or a full form.
     */
    private void fillRequired(String address) {
        type(R.id.first_name_edit, "Rita");
        type(R.id.last_name_edit, "Moreno");
        type(R.id.street_address_edit, address);
        type(R.id.city_edit, "Springfield");
        selectState("IL");
        type(R.id.zip_edit, "62701");
    }

    /**
     * Selects the spinner entry equal to the code. Entries are compared as strings, and an unknown
     * code leaves the selection as it was.
     */
    private void selectState(String code) {
        Spinner states = screen.findViewById(R.id.state_spinner);
        for (int i = 0; i < states.getCount(); i++)
            if (code.equals(states.getItemAtPosition(i))) states.setSelection(i);
        TestSupport.waitFor(() -> true);
    }

    /**
     * Reads the stored string answer to the petition question with that var name. This is the
     * answer held by the application, not the text on screen.
     */
    private String answer(String varName) {
        return app.getPetitionAnswers().getStringAnswerTo(app.getPetition().getQuestionWithVarName(varName));
    }

    /** Presses Next; the screen it opens (waiting for it when wait), else null. */
    private Intent pressNext(boolean wait) {
        // Clicks Next, then polls the started-activity queue. With wait false the condition is
        // true after the first poll, so a missing intent returns null right away.
        screen.findViewById(R.id.next_button).performClick();
        // A one-element array lets the lambda keep the intent it polled, because a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null || !wait);
        return next[0];
    }

    private static AlertDialog waitForDialog(String title) {
        AlertDialog[] d = new AlertDialog[1];
        // Also matches the title, because the latest alert dialog may still be an earlier one,
        // such as a previous validation result.
        TestSupport.waitFor(() -> (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && d[0].isShowing()
                && title.equals(shadowOf(d[0]).getTitle().toString()));
        return d[0];
    }

    private static void waitForToast(String text) {
        // String.valueOf turns a missing toast into the text "null", so the check keeps failing
        // instead of throwing.
        TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(text));
    }

    @Test
    public void nextSavesTheSubjectAndOpensTheNextScreen() {
        open(false, false);
        // Asks TestSupport which screen follows the walk list screen in the screen order, and
        // expects this one.
        assertEquals(BaseSubjectInfoActivity.class, TestSupport.screenOrderAfter(screen, BaseWalklistActivity.class));
        fillRequired("100 Main Street");
        // A zip with a four-digit suffix. The stored ZIP answer is expected to be 62701, only the
        // first five digits.
        type(R.id.zip_edit, "62701-1234");
        type(R.id.phone_edit, "2175550199");
        assertEquals(QuestionsActivity.class, TestSupport.activityClass(pressNext(true)));
        // Moving on finishes the contact-info screen.
        assertTrue(screen.isFinishing());
        assertEquals("Rita", answer("FIRST_NAME"));
        assertEquals("IL", answer("STATE"));
        assertEquals("62701", answer("ZIP"));
        // The phone is checked on the subject object, not as a question answer.
        assertEquals("2175550199", app.getPetitionAnswers().getSubject().getPhone());
    }

    /** A CreditCheck petition: the prescreen after contact info shows the answer for each subject typed. */
    @Test
    public void prescreenAfterContactInfoShowsTheAnswerAndGoesOn() {
        // Set before open(), so that the flow after contact info includes the prescreen.
        Backend.petition().addProperty("CreditCheck", true);
        // Makes the Backend approve, so a complete name and address gets the pre-approved message.
        Backend.approvePayments(true);
        open(false, false);
        fillRequired("100 Main Street");
        // Builds the prescreen from the intent that Next started.
        InstantPrescreenActivity prescreen = TestSupport.start(InstantPrescreenActivity.class, pressNext(true));
        assertEquals("Pre-approved.", prescreenMessage(prescreen));
        // The contact-info screen is used again below, so each further press of Next starts a new
        // prescreen.
        prescreen.findViewById(R.id.next_button).performClick();
        assertEquals(QuestionsActivity.class, TestSupport.activityClass(shadowOf(prescreen).getNextStartedActivity()));

        // A zip from a different state than the typed city and state. The expected reply is a
        // mismatch message.
        type(R.id.zip_edit, "53703"); // a Wisconsin zip
        assertEquals("Incomplete or mismatched name/address.", prescreenMessage(TestSupport.start(InstantPrescreenActivity.class, pressNext(true))));
        // With the city blank, the expected message is a string from the app's own resources.
        type(R.id.city_edit, "");
        assertEquals(screen.getString(R.string.INSTANT_PRESCREEN_CLIENT_ERROR_MESSAGE),
                prescreenMessage(TestSupport.start(InstantPrescreenActivity.class, pressNext(true))));
    }

    private static String prescreenMessage(Activity prescreen) {
        TextView message = prescreen.findViewById(R.id.prescreen_message);
        // Waits until the message view has any text, then returns that text.
        TestSupport.waitFor(() -> message.length() > 0);
        return message.getText().toString();
    }

    @Test
    public void zipFillsCityAndStateAndAnUnknownZipWarns() {
        // Only AutoCityStateFill is on.
        open(false, true);
        type(R.id.zip_edit, "53703");
        // City and state are filled from the zip. The state must reach both the spinner and the
        // stored answer.
        TestSupport.waitFor(() -> text(R.id.city_edit).equals("Madison"));
        assertEquals("WI", ((Spinner) screen.findViewById(R.id.state_spinner)).getSelectedItem());
        assertEquals("WI", answer("STATE"));
        controller.pause().resume(); // e.g. back from the subject search: the zip stream goes on
        // A zip the lookup does not know. The warning toast appears and the city keeps its earlier
        // value.
        type(R.id.zip_edit, "99999");
        waitForToast("Unknown zip code");
        assertEquals("Madison", text(R.id.city_edit));
    }

    @Test
    public void addressValidationSuggestsAndGatesNext() {
        // Only AddressValidation is on.
        open(true, false);
        // An abbreviated street, so that validation has a fuller form to suggest.
        fillRequired("100 Main St");
        AlertDialog suggestion = waitForDialog("Address Validation Results");
        assertTrue(shadowOf(suggestion).getMessage().toString().contains("100 Main Street"));
        // Accepting the suggestion replaces the typed street with it and shows the success toast.
        TestSupport.click(suggestion, AlertDialog.BUTTON_POSITIVE);
        waitForToast("Address successfully validated!");
        assertEquals("100 Main Street", text(R.id.street_address_edit));

        // A street with no match. The results dialog reports it with no suggestion.
        type(R.id.street_address_edit, "1 Nowhere Road");
        AlertDialog invalid = waitForDialog("Address Validation Results");
        assertEquals("Invalid Address. No suggestions found", shadowOf(invalid).getMessage().toString());
        // Dismissing the dialog keeps the unverified address, so the next press of Next is held
        // back.
        TestSupport.click(invalid, AlertDialog.BUTTON_NEGATIVE);
        // No screen may start here. An Invalid Address dialog comes up instead.
        assertNull(pressNext(false));
        // Confirming that dialog accepts the address, and after that Next opens a screen.
        TestSupport.click(waitForDialog("Invalid Address"), AlertDialog.BUTTON_POSITIVE);
        assertNotNull(pressNext(true));
    }

    @Test
    public void emailAndPhoneChecksShareOneResultsDialog() {
        open(false, false);
        fillRequired("100 Main Street");
        // An email that the check rejects, and a landline number in the cell field.
        type(R.id.email_edit, "rita@mailinator.com");
        type(R.id.cell_edit, "2175550100");
        type(R.id.phone_edit, "3125550100");
        // Next starts nothing. Both problems are reported together in one dialog titled Validation
        // Results.
        assertNull(pressNext(false));
        AlertDialog results = waitForDialog("Validation Results");
        String message = shadowOf(results).getMessage().toString();
        assertTrue(message.contains("Email validation failed"));
        assertTrue(message.contains("landline number in a cellphone field"));
        // The negative button returns to the form so the values can be fixed.
        TestSupport.click(results, AlertDialog.BUTTON_NEGATIVE);

        type(R.id.email_edit, "rita@gmail.com");
        // The cell field gets the other number, and with that the test expects both checks to
        // pass.
        type(R.id.cell_edit, "3125550100");
        assertEquals(QuestionsActivity.class, TestSupport.activityClass(pressNext(true)));
        assertEquals("rita@gmail.com", app.getPetitionAnswers().getSubject().getEmail());
    }

    @Test
    public void countryAndStatePickersAndEmailDomains() {
        // One email domain for the completion list. It must be set before the screen opens.
        scriptProperty("emailDropdown", "@yahoo.com");
        open(false, false);
        Spinner countries = screen.findViewById(R.id.country_spinner);
        Spinner states = screen.findViewById(R.id.state_spinner);
        // With United States selected, states come from the list and the free-text state field is
        // hidden.
        assertEquals(View.VISIBLE, states.getVisibility());
        assertEquals(View.GONE, field(R.id.state_edit).getVisibility());
        // Index 1 is Canada from setUp's country answers, which has no state list.
        countries.setSelection(1);
        TestSupport.waitFor(() -> "Canada".equals(answer("COUNTRY")));
        assertEquals(View.GONE, states.getVisibility()); // no state list: no state asked
        // Switching to a country without states clears the stored STATE answer to an empty string.
        assertEquals("", answer("STATE"));
        // After the switch, the zip field takes plain text.
        assertEquals(InputType.TYPE_CLASS_TEXT, field(R.id.zip_edit).getInputType());
        // Going back to index 0 brings the state list back.
        countries.setSelection(0);
        TestSupport.waitFor(() -> "United States".equals(answer("COUNTRY")));
        assertEquals(View.VISIBLE, states.getVisibility());

        AutoCompleteTextView email = screen.findViewById(R.id.email_edit);
        // Typing up to the @ makes the field offer the scripted domain as its first completion.
        email.setText("rita@");
        TestSupport.waitFor(() -> email.getAdapter() != null);
        assertEquals("rita@yahoo.com", email.getAdapter().getItem(0));
    }

    @Test
    public void gpsFillsTheAddressFromTheGeocodingService() {
        open(false, false);
        // A GPS fix that the geocoding service is expected to turn into a known address.
        Location here = new Location(LocationManager.GPS_PROVIDER); // near 100 Main Street
        here.setLatitude(39.7991);
        here.setLongitude(-89.6441);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = screen.getComponentName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(java.util.List.of(task));
        // Choice 0 fills the address from the location. Street, city, zip and the STATE answer all
        // follow from it.
        moreOptions(0);
        TestSupport.waitFor(() -> text(R.id.street_address_edit).equals("100 Main Street"));
        assertEquals("Springfield", text(R.id.city_edit));
        assertEquals("62701", text(R.id.zip_edit));
        assertEquals("IL", answer("STATE"));
    }

    @Test
    public void licenceScansFillTheForm() {
        open(false, false);
        // Typed before the scan. The last check shows that the scan leaves a field it has no data
        // for as it was.
        type(R.id.phone_edit, "2175550199");
        moreOptions(1);
        // the built-in scanner (its stand-in hands back the PDF417 text), read by AAMVA
        Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.manateeworks.cameraDemo.ActivityCapture", scan.getComponent().getClassName());
        // The barcode text goes in the BARCODE_KEY extra. Its elements carry last and first name,
        // street, city, state and zip.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("BARCODE_KEY",
                "@\n\u001e\rANSI 636000090002DL00410278\nDCSBAKER\nDACTOM\nDAG20 OAK AVENUE\nDAISPRINGFIELD\nDAJIL\nDAK62701\n"));
        TestSupport.waitFor(() -> true);
        assertEquals("TOM", text(R.id.first_name_edit));
        assertEquals("20 OAK AVENUE", text(R.id.street_address_edit));
        assertEquals("2175550199", text(R.id.phone_edit));
    }

    @Test
    public void subjectLookupFillsTheForm() {
        open(false, false);
        // Choice 2 opens the subject search for a result.
        moreOptions(2);
        Intent lookup = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The search screen is built from the intent the form started, so it can hand its result
        // back to the form.
        SubjectsSearchActivity search = Robolectric.buildActivity(SubjectsSearchActivity.class, lookup).setup().get();
        ((EditText) search.findViewById(R.id.txtZip)).setText("62704");
        EditText last = search.findViewById(R.id.txtLastName);
        last.setText("Baker");
        // The search action on the last-name field runs the search with the zip and the last name.
        last.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = search.findViewById(R.id.list);
        // Waits for exactly one match before clicking it.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        // Robolectric does not deliver the search's result on its own, so its result code and
        // intent are passed to the form here.
        shadowOf(screen).receiveResult(lookup, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("Grace", text(R.id.first_name_edit));
        assertEquals("10 Willow Lane", text(R.id.street_address_edit));
    }

    @Test
    public void knockFromTheFormIsSavedAndQueued() {
        // Set directly, because this test opens a listed subject without open().
        scriptProperty("AddressValidation", false);
        // Opens the form for walk-list subject 1001, whose stored details fill the fields.
        screen = TestSupport.openSubjectInfo("1001").get(); // Maria Lopez
        assertEquals("Maria", text(R.id.first_name_edit));
        // The knock button opens a home-status dialog.
        screen.findViewById(R.id.knock_button).performClick();
        Dialog status = ShadowDialog.getLatestDialog();
        ((RadioGroup) status.findViewById(R.id.home_status_list)).check(4); // "Refused"
        status.findViewById(R.id.home_status_ok).performClick();
        // Confirming the status saves the knock and closes the form.
        TestSupport.waitFor(() -> screen.isFinishing());
        // Looks through the stored request queue for a request whose URL ends with events/knock.
        RequestsDBOpenHelper store = RequestsDBOpenHelper.getInstance(app);
        boolean queued = false;
        for (Integer id : store.retrieveAllRequestIDs())
            queued |= store.retrieveRequestByID(id).getRequestUrl().endsWith("events/knock");
        assertTrue(queued);
        // The walk list read from the database must hold the new status for subject 1001.
        for (Subject s : app.getWalkListFromDatabase().getSubjects())
            if (s.getHid().equals("1001")) assertEquals("Refused", s.getKnockStatus().getName());
    }

    @Test
    public void aListedSubjectsPhoneTypedInThePhoneFieldIsSaved() {
        scriptProperty("AddressValidation", false);
        screen = TestSupport.openSubjectInfo("1004").get(); // Tom Baker, phone 2175550104; no HOME question
        // A number different from the subject's listed phone. The saved subject must carry the
        // typed one.
        type(R.id.phone_edit, "2175550177");
        assertNotNull(pressNext(true));
        assertEquals("2175550177", app.getPetitionAnswers().getSubject().getPhone());
    }

    @Test
    public void knockFromTheMenuChecksTheTypedValues() {
        open(false, false);
        fillRequired("100 Main Street");
        // The Knock menu item must open the same home-status dialog once the required fields are
        // filled.
        TestSupport.chooseMenuItem(screen, "Knock");
        Dialog status = ShadowDialog.getLatestDialog();
        assertTrue(status != null && status.findViewById(R.id.home_status_list) != null);
    }

    /** Sets the date in the picker the field opens. */
    private void pickDate(View field, int year, int month, int day) {
        // Clicking the field opens its date picker, which is read here as the latest dialog.
        field.performClick();
        TestSupport.waitFor(() -> true);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so month index 5 appears as 06 and month index 4 as 05.
        picker.updateDate(year, month, day);
        TestSupport.click(picker, DatePickerDialog.BUTTON_POSITIVE);
    }

    @Test
    public void eachDatePickerWritesOnlyItsOwnField() {
        // A second DatePicker question among the ContactInfo_ extras, added before the screen
        // opens. Its field gets view id 10.
        Backend.petition().getAsJsonArray("Questions").add(JsonParser.parseString(
                "{'Id':10,'Name':'Moved in','Text':'Moved in','VarName':'$ContactInfo_MovedIn','Type':'DatePicker','Answers':[]}"));
        open(false, false);
        EditText movedIn = screen.findViewById(R.id.additional_question_list).findViewById(10);
        // Setting this date must leave the birth-date field empty, and the later birth date must
        // leave this field as it was.
        pickDate(movedIn, 2021, 5, 1);
        assertEquals("2021-06-01", movedIn.getText().toString());
        assertEquals("", text(R.id.dob_edit));
        pickDate(field(R.id.dob_edit), 1990, 4, 17);
        assertEquals("1990-05-17", text(R.id.dob_edit));
        assertEquals("2021-06-01", movedIn.getText().toString());
    }

    @Test
    public void nextAfterTheMailingScreenOpensTheNextScreenOfTheOrder() {
        // Adds a shipping question, which makes Next open the mailing screen first.
        TestSupport.question(101, "$FIRST_NAME_SHIPPING");
        open(false, false);
        fillRequired("100 Main Street");
        Intent mailing = pressNext(true);
        assertEquals(BaseMailingActivity.class, TestSupport.activityClass(mailing));
        // The mailing screen returns RESULT_OK with no data, and the form then opens the questions
        // screen.
        shadowOf(screen).receiveResult(mailing, Activity.RESULT_OK, null);
        assertEquals(QuestionsActivity.class, TestSupport.activityClass(shadowOf(screen).getNextStartedActivity()));
    }

    @Test
    public void birthDatePasswordUnlockAndExtraQuestions() {
        // A minimum age of 18 and a password for protected questions. scriptProperty stores both
        // as strings.
        scriptProperty("MinimumAgeRequirement", 18);
        scriptProperty("ProtectPassword", "Secret");
        open(false, false);
        fillRequired("100 Main Street");
        field(R.id.dob_edit).performClick();
        TestSupport.waitFor(() -> true);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // January 1, sixteen years back, gives an age of 16 on any day of the current year, which
        // is below the minimum of 18.
        picker.updateDate(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 16, 0, 1);
        TestSupport.click(picker, DatePickerDialog.BUTTON_POSITIVE);
        assertTrue(text(R.id.dob_edit).endsWith("-01-01"));
        assertEquals("16", text(R.id.age_edit));
        // Next starts nothing, and the age toast is shown.
        assertNull(pressNext(false));
        waitForToast("Minimum age requirement has not been met");

        field(R.id.dob_edit).performClick();
        TestSupport.waitFor(() -> true);
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // A birth date old enough to pass. It also becomes the DATE_OF_BIRTH answer.
        picker.updateDate(1990, 4, 17);
        TestSupport.click(picker, DatePickerDialog.BUTTON_POSITIVE);
        // Extras are found by question id: 8 is the news checkbox and 21 is the gate-code text.
        LinearLayout extras = screen.findViewById(R.id.additional_question_list);
        ((CheckBox) extras.findViewById(8)).setChecked(true);
        ((EditText) extras.findViewById(21)).setText("1234");
        assertNotNull(pressNext(false));
        assertEquals("1990-05-17", answer("DATE_OF_BIRTH"));
        // Checking the box stores the answer with id 81, the Yes answer.
        assertEquals(81, app.getPetitionAnswers().getAnswerTo(app.getPetition().getQuestionWithVarName("ContactInfo_News"))
                .getAnswerId());

        // back on the form in this survey the given first name is protected until the password is typed
        BaseSubjectInfoActivity again = Robolectric.buildActivity(BaseSubjectInfoActivity.class).setup().get();
        assertEquals("1234", ((EditText) again.findViewById(21)).getText().toString()); // the extra text answer is shown again
        EditText first = again.findViewById(R.id.first_name_edit);
        // The first name has been given, so under QuestionProtect its field is not focusable.
        assertFalse(first.isFocusable());
        // A long click asks for the password in an alert dialog whose view is a text field.
        first.performLongClick();
        AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(password).getView()).setText("secret");
        // The password is typed in lower case against the scripted value, and the neutral button
        // is still expected to unlock the field.
        TestSupport.click(password, AlertDialog.BUTTON_NEUTRAL);
        assertTrue(first.isFocusable());
    }

    @Test
    public void oneScreenFormOpensAfterLoginAndGoesToSubmit() {
        // With OnePage, login leads to a single-page form instead of the contact-info screen.
        scriptProperty("OnePage", true);
        Intent next = TestSupport.login(TestSupport.openLogin(), TestSupport.USER, TestSupport.PASSWORD);
        assertEquals(BaseOneSubjectInfoActivity.class, TestSupport.activityClass(next));
        BaseOneSubjectInfoActivity one = Robolectric.buildActivity(BaseOneSubjectInfoActivity.class, next).setup().get();
        ((EditText) one.findViewById(R.id.first_name_edit)).setText("Rita");
        ((EditText) one.findViewById(R.id.last_name_edit)).setText("Moreno");
        ((EditText) one.findViewById(R.id.zip_edit)).setText("62701");
        // Next without an email is refused with a toast.
        one.findViewById(R.id.next_button).performClick();
        assertEquals("Email is required.", ShadowToast.getTextOfLatestToast());
        ((EditText) one.findViewById(R.id.email_edit)).setText("rita@gmail.com");
        one.findViewById(R.id.next_button).performClick();
        // With an email filled in, Next goes straight to submit. The country answer defaults to
        // the first entry without a choice being made.
        assertEquals(SubmitActivity.class, TestSupport.activityClass(shadowOf(one).getNextStartedActivity()));
        assertEquals("Rita", app.getPetitionAnswers().getSubject().getFirstName());
        assertEquals("United States", answer("COUNTRY"));
    }
}
