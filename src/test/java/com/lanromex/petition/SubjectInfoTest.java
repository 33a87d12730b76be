package com.lanromex.petition;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import com.lanromex.petition.activities.BaseSubjectInfoActivity;
import com.lanromex.petition.activities.BaseWalklistActivity;
import com.lanromex.petition.activities.QuestionsActivity;
import com.lanromex.petition.models.Subject;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;

/** The contact-info screen (issue 9), opened after login as start survey opens it. */
@RunWith(RobolectricTestRunner.class)
public class SubjectInfoTest {
    private GlobalData app;
    private BaseSubjectInfoActivity screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        app = (GlobalData) RuntimeEnvironment.getApplication();
        // A contact form with cell phone, country (with and without a state list), birth date and an
        // extra ContactInfo_ checkbox; knocks from the form (bidirectional); first name protected once given.
        JsonObject p = Backend.petition();
        p.addProperty("Bidirectional", true);
        for (String q : new String[]{
                "{'Id':19,'Name':'Cell phone','VarName':'$CELL','Type':'Text','Answers':[]}",
                "{'Id':20,'Name':'Country','VarName':'$COUNTRY','Type':'Text','Answers':[{'Id':201,'QuestionId':20,"
                        + "'Name':'United States','Value':'US'},{'Id':202,'QuestionId':20,'Name':'Canada','Value':'CA'}]}",
                "{'Id':9,'Name':'Date of birth','VarName':'$DATE_OF_BIRTH','Type':'DatePicker','Answers':[]}",
                "{'Id':8,'Name':'News','Text':'Send me volunteer news','VarName':'$ContactInfo_News','Type':'Checkbox',"
                        + "'Answers':[{'Id':81,'QuestionId':8,'Name':'Yes','Value':'Yes'},{'Id':82,'QuestionId':8,'Name':'No','Value':'No'}]}"})
            p.getAsJsonArray("Questions").add(JsonParser.parseString(q));
        p.add("QuestionProperties", JsonParser.parseString("[{'Name':'QuestionProtect','QuestionId':11,'Value':'true'}]"));
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    private static void scriptProperty(String name, Object value) {
        JsonObject p = new JsonObject();
        p.addProperty("Name", name);
        p.addProperty("Value", String.valueOf(value));
        Backend.petition().getAsJsonArray("ScriptProperties").add(p);
    }

    /** The script's AddressValidation and AutoCityStateFill settings, then login and the screen. */
    private void open(boolean validateAddress, boolean cityStateFromZip) {
        scriptProperty("AddressValidation", validateAddress);
        scriptProperty("AutoCityStateFill", cityStateFromZip);
        screen = TestSupport.openSubjectInfo(new Subject());
    }

    private EditText field(int id) {
        return screen.findViewById(id);
    }

    private void type(int id, String text) {
        field(id).setText(text);
    }

    private void fillRequired(String address) {
        type(R.id.first_name_edit, "Rita");
        type(R.id.last_name_edit, "Moreno");
        type(R.id.street_address_edit, address);
        type(R.id.city_edit, "Springfield");
        selectState("IL");
        type(R.id.zip_edit, "62701");
    }

    private void selectState(String code) {
        Spinner states = screen.findViewById(R.id.state_spinner);
        for (int i = 0; i < states.getCount(); i++)
            if (code.equals(states.getItemAtPosition(i))) states.setSelection(i);
        TestSupport.waitFor(() -> true);
    }

    private String answer(String varName) {
        return app.getPetitionAnswers().getStringAnswerTo(app.getPetition().getQuestionWithVarName(varName));
    }

    private Intent pressNext() {
        screen.findViewById(R.id.next_button).performClick();
        TestSupport.waitFor(() -> true);
        return shadowOf(screen).getNextStartedActivity();
    }

    private Intent waitForNextScreen() {
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    private static AlertDialog waitForDialog(String title) {
        AlertDialog[] d = new AlertDialog[1];
        TestSupport.waitFor(() -> (d[0] = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog()) != null && d[0].isShowing()
                && title.equals(shadowOf(d[0]).getTitle().toString()));
        return d[0];
    }

    /** Clicks a dialog button and runs the click (dialogs hand it to the main looper). */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        TestSupport.waitFor(() -> true);
    }

    private static void waitForToast(String text) {
        TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(text));
    }

    @Test
    public void nextSavesTheSubjectAndOpensTheNextScreen() {
        open(false, false);
        assertEquals(BaseSubjectInfoActivity.class, TestSupport.nextScreen(screen, BaseWalklistActivity.class));
        fillRequired("100 Main Street");
        type(R.id.zip_edit, "62701-1234");
        type(R.id.phone_edit, "2175550199");
        screen.findViewById(R.id.next_button).performClick();
        assertEquals(QuestionsActivity.class, TestSupport.activityClass(waitForNextScreen()));
        assertTrue(screen.isFinishing());
        assertEquals("Rita", answer("FIRST_NAME"));
        assertEquals("IL", answer("STATE"));
        assertEquals("62701", answer("ZIP"));
        assertEquals("2175550199", app.getPetitionAnswers().getSubject().getPhone());
    }

    @Test
    public void zipFillsCityAndStateAndAnUnknownZipWarns() {
        open(false, true);
        type(R.id.zip_edit, "53703");
        TestSupport.waitFor(() -> field(R.id.city_edit).getText().toString().equals("Madison"));
        assertEquals("WI", ((Spinner) screen.findViewById(R.id.state_spinner)).getSelectedItem());
        assertEquals("WI", answer("STATE"));
        type(R.id.zip_edit, "99999");
        waitForToast("Unknown zip code");
        assertEquals("Madison", field(R.id.city_edit).getText().toString());
    }

    @Test
    public void addressValidationSuggestsAndGatesNext() {
        open(true, false);
        fillRequired("100 Main St");
        AlertDialog suggestion = waitForDialog("Address Validation Results");
        assertTrue(shadowOf(suggestion).getMessage().toString().contains("100 Main Street"));
        click(suggestion, AlertDialog.BUTTON_POSITIVE);
        waitForToast("Address successfully validated!");
        assertEquals("100 Main Street", field(R.id.street_address_edit).getText().toString());

        type(R.id.street_address_edit, "1 Nowhere Road");
        AlertDialog invalid = waitForDialog("Address Validation Results");
        assertEquals("Invalid Address. No suggestions found", shadowOf(invalid).getMessage().toString());
        click(invalid, AlertDialog.BUTTON_NEGATIVE);
        assertNull(pressNext());
        click(waitForDialog("Invalid Address"), AlertDialog.BUTTON_POSITIVE);
        assertNotNull(pressNext());
    }

    @Test
    public void emailAndPhoneChecksShareOneResultsDialog() {
        open(false, false);
        fillRequired("100 Main Street");
        type(R.id.email_edit, "rita@mailinator.com");
        type(R.id.cell_edit, "2175550100");
        type(R.id.phone_edit, "3125550100");
        assertNull(pressNext());
        AlertDialog results = waitForDialog("Validation Results");
        String message = shadowOf(results).getMessage().toString();
        assertTrue(message.contains("Email validation failed"));
        assertTrue(message.contains("landline number in a cellphone field"));
        click(results, AlertDialog.BUTTON_NEGATIVE);

        type(R.id.email_edit, "rita@gmail.com");
        type(R.id.cell_edit, "3125550100");
        screen.findViewById(R.id.next_button).performClick();
        assertEquals(QuestionsActivity.class, TestSupport.activityClass(waitForNextScreen()));
        assertEquals("rita@gmail.com", app.getPetitionAnswers().getSubject().getEmail());
    }

    @Test
    public void countryAndStatePickersAndEmailDomains() {
        scriptProperty("emailDropdown", "@yahoo.com");
        open(false, false);
        Spinner countries = screen.findViewById(R.id.country_spinner);
        Spinner states = screen.findViewById(R.id.state_spinner);
        assertEquals(View.VISIBLE, states.getVisibility());
        assertEquals(View.GONE, field(R.id.state_edit).getVisibility());
        countries.setSelection(1);
        TestSupport.waitFor(() -> "Canada".equals(answer("COUNTRY")));
        assertEquals(View.GONE, states.getVisibility()); // no state list: no state asked
        assertEquals("", answer("STATE"));
        assertEquals(InputType.TYPE_CLASS_TEXT, field(R.id.zip_edit).getInputType());
        countries.setSelection(0);
        TestSupport.waitFor(() -> "United States".equals(answer("COUNTRY")));
        assertEquals(View.VISIBLE, states.getVisibility());

        AutoCompleteTextView email = screen.findViewById(R.id.email_edit);
        email.setText("rita@");
        TestSupport.waitFor(() -> email.getAdapter() != null);
        assertEquals("rita@gmail.com", email.getAdapter().getItem(0));
        assertEquals("rita@yahoo.com", email.getAdapter().getItem(1));
    }
}
