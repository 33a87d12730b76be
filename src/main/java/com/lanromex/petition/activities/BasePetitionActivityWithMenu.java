/*
 * Builds the survey screen's action bar and overflow menu from the loaded petition's script
 * properties, then routes menu taps to the matching survey action. onCreateOptionsMenu installs a
 * custom action bar view and shows or hides its notifications, call and text icons depending on
 * which properties are set. It then adds menu entries whose titles are the only thing that later
 * identifies them. onOptionsItemSelected compares each tapped item's title against resource
 * strings and fixed labels in order, so a title added in onCreateOptionsMenu must equal the string
 * checked there. getSupportedLanguages reads the SupportedLanguages property and decides whether
 * the language submenu appears and which entries it holds.
 */
package com.lanromex.petition.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;

import at.markushi.ui.CircleButton;

import com.lanromex.petition.R;
import com.lanromex.petition.utils.PetitionUtils;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class BasePetitionActivityWithMenu extends BasePetitionActivity {

    String currentLanguage = "en";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Create action bar
        ActionBar aBar = getSupportActionBar();
        aBar.setDisplayShowCustomEnabled(true);
        // The icons looked up below by id belong to this custom layout, and each lookup is
        // null-checked in case the layout lacks that view.
        aBar.setCustomView(R.layout.notifications_notes_actionbar_layout);
        aBar.show();

        ImageView notificationsB = findViewById(R.id.notifications_notes_actionbar_button);
        CircleButton notesB = findViewById(R.id.circle_button);

        if (notesB != null) {
            // With setClickable(false), taps on the notes circle do nothing; clicks are handled
            // only by the notifications icon.
            notesB.setClickable(false);
        }
        // When EnableNotifications is false, both the notifications icon and the notes circle are
        // hidden; INVISIBLE rather than GONE keeps their space in the action bar layout.
        if (notificationsB != null && PetitionUtils.getBooleanScriptProperty("EnableNotifications", petition.getPetitionJSON())) {
            notificationsB.setVisibility(View.VISIBLE);
            // As on the walklist, the icon opens the announcements and notes.
            notificationsB.setOnClickListener(v -> startActivity(new Intent(this, NotificationsNotesActivity.class)));
        } else {
            if (notificationsB != null) {
                notificationsB.setVisibility(View.INVISIBLE);
            }
            if (notesB != null) {
                notesB.setVisibility(View.INVISIBLE);
            }
        }

        ImageView phoneImage = findViewById(R.id.voip_actionbar_button);

        // The call icon needs both VOIP_FROM_NUMBER and VOIP_APP_ID, and if either is null it is
        // hidden. getAccessToken() runs every time the menu is created with both set, before the
        // icon becomes visible.
        if (phoneImage != null && PetitionUtils.getStringScriptProperty("VOIP_FROM_NUMBER", petition.getPetitionJSON()) != null && PetitionUtils.getStringScriptProperty("VOIP_APP_ID", petition.getPetitionJSON()) != null) {
            getAccessToken();
            phoneImage.setVisibility(View.VISIBLE);
            phoneImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(BasePetitionActivityWithMenu.this, VoipActivity.class);
                    i.putExtra("FROM_SURVEY", true);
                    // The subject reaches VoipActivity through global data, not through the
                    // intent; only FROM_SURVEY is passed as an extra.
                    getGlobalData().setVoipSubject(getPetitionAnswers().getSubject());
                    startActivity(i);
                }
            });
        } else {
            //make phone image invisible
            if (phoneImage != null) {
                phoneImage.setVisibility(View.INVISIBLE);
            }
        }

        //Set up text button
        ImageView textImage = findViewById(R.id.text_actionbar_button);
        if (textImage != null && PetitionUtils.getStringScriptProperty("TEXT_FROM_NUMBER", petition.getPetitionJSON()) != null) {
            textImage.setVisibility(View.VISIBLE);
            textImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The subject is read at tap time, not when the menu was built, so a subject
                    // changed later in the survey is the one passed on.
                    onTextStartBase(getPetitionAnswers().getSubject());
                }
            });
        } else {
            //make text image invisible
            if (textImage != null) {
                textImage.setVisibility(View.INVISIBLE);
            }
        }

        Resources r = getResources();
        // Entries are added with a title and no item id, so onOptionsItemSelected can tell them
        // apart only by title text; an item whose title equals an earlier branch's string goes to
        // that branch.
        menu.add(R.string.cancel_survey_button).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        if (PetitionUtils.getBooleanScriptProperty("ShowSkipToEnd", petition.getPetitionJSON())) {
            // Skip-to-end appears only when the script enables ShowSkipToEnd; its title is what
            // routes it to onEndInterview.
            menu.add(R.string.end_button).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }

        menu.add(R.string.logout_button_title).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        menu.add(R.string.email_logs).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        menu.add(R.string.reports).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        if (getGlobalData().getScriptBooleanProperty("DisplayShapefile")) {
            menu.add(R.string.show_map).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
        // getSupportedLanguages adds the "True" marker once a SupportedLanguages value parses, so
        // the submenu can appear with no languages listed and still offer English. Spanish and
        // French follow only when they are keys of that value.
        if (getSupportedLanguages().contains("True")) {
            SubMenu subMenu = menu.addSubMenu("Language");
            subMenu.add(BaseWalklistActivity.language.English.toString());
            if(getSupportedLanguages().contains("Spanish"))
                subMenu.add(BaseWalklistActivity.language.Spanish.toString());
            if(getSupportedLanguages().contains("French"))
                subMenu.add(BaseWalklistActivity.language.French.toString());
        }
        // This literal label is matched verbatim in onOptionsItemSelected, so changing one side
        // without the other leaves a tap with no action.
        menu.add("Sync Surveys").setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Resources r = this.getResources();

        // Handle item selection
        if (item.getTitle().toString().equals(r.getString(R.string.cancel_survey_button))) {
            onCancelSurvey();
            return true;
        } else if (item.getTitle().toString().equals(r.getString(R.string.end_button))) {
            onEndInterview();
            return true;
        } else if (item.getTitle().toString().equals(r.getString(R.string.marketing_button_title))) {
            onMarketing();
            return true;
        } else if (item.getTitle().toString().equals(r.getString(R.string.logout_button_title))) {
            showLogoutDialog();
            return true;
        } else if (item.getTitle().toString().equals(r.getString(R.string.tally_button))) {
            onTally();
            return true;
        } else if (item.getTitle().toString().equals(r.getString(R.string.email_logs))) {
            emailLogItemMenuSelected();
            return true;
        } else if (item.getTitle().toString().equals(r.getString(R.string.reports))) {
            showReports();
            return true;
        } else if (item.getTitle().toString().equals(r.getString(R.string.show_map))) {
            startMapActivity();
            return true;
        } else if (item.getTitle().toString().equals("Spreedly")) {
            startSpreedlyActivity();
            return true;
        } else if (item.getTitle().toString().equals("Sync Surveys")) {
            showResendDialog();
            return true;
        } else if(item.getTitle().toString().equals(BaseWalklistActivity.language.Spanish.toString())) {
            // changeLang receives the application context and a language code. recreate() then
            // rebuilds this activity, which runs onCreateOptionsMenu again and re-reads every
            // title.
            changeLang(getApplicationContext(), "es");
            recreate();
            return true;
        } else if (item.getTitle().toString().equals(BaseWalklistActivity.language.French.toString())) {
            changeLang(getApplicationContext(), "fr");
            recreate();
            return true;
        } else if(item.getTitle().toString().equals(BaseWalklistActivity.language.English.toString())) {
            changeLang(getApplicationContext(), "en");
            recreate();
            return true;
        }
        // Items that match no branch still return true, so the tap is reported as handled and
        // super.onOptionsItemSelected is never called.
        return true;
    }

    private void startSpreedlyActivity() {
        SpreedlyPaymentActivity.start(this);
    }

    private void startMapActivity() {
        Intent j = new Intent(this, MapActivity.class);
        startActivity(j);
    }

    private void showReports() {
        // Dialog rows appear in list order, so the index passed to onClick points back into the
        // same reports list; with an empty list the dialog shows only its title.
        final ArrayList<String> reports = getGlobalData().getReportList();
        CharSequence[] r = reports.toArray(new CharSequence[reports.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select a report to view");
        builder.setItems(r, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        ReportDetailWebviewActivity r = new ReportDetailWebviewActivity();
                        Intent intent = new Intent(BasePetitionActivityWithMenu.this, ReportDetailWebviewActivity.class);
                        intent.putExtra("reportname", reports.get(item));
                        startActivity(intent);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();


    }

    /**
     * Returns "True" plus each top-level key of the SupportedLanguages Value, or an empty set when
     * there is no petition or no such property. Example: a Value of {"Spanish":…,"French":…} gives
     * {"True","Spanish","French"}.
     */
    public HashSet<String> getSupportedLanguages() {
        HashSet<String> langList = new HashSet<>();

        try {
            if (getPetition() != null) {
                JSONObject form = getPetition().getPetitionJSON();
                JSONArray scriptProperties = new JSONArray();
                scriptProperties = form.getJSONArray("ScriptProperties");

                for (int i = 0; i < scriptProperties.length(); i++) {
                    if (scriptProperties.getJSONObject(i).getString("Name").equals("SupportedLanguages")) {
                        // The Value is itself a JSON string and is parsed again here. Invalid JSON
                        // throws before "True" is added, and the catch returns whatever the set
                        // holds so far.
                        JSONObject scriptPropertyValue = new JSONObject(scriptProperties.getJSONObject(i).getString("Value"));
                        langList.add("True");
                        // For a Value of {}, names() returns null and the loop throws. The catch
                        // then leaves the set as just {"True"}, which still shows the language
                        // submenu with English only.
                        for (int j = 0; j < scriptPropertyValue.names().length(); j++)
                            langList.add(scriptPropertyValue.names().getString(j));
                    }
                }
            }
        } catch (Exception e) {
            // A missing ScriptProperties array, a missing Name or a bad Value ends the scan here.
            // No error reaches the caller, which only sees a shorter set.
            e.printStackTrace();
        }
        return langList;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }


}
